/*
 * Contract for the keyed data stores: init once with a Redis database index, then get, list, save
 * and delete.
 */
package cn.minenia.data;

import com.google.gson.Gson;

import java.util.List;
import java.util.function.Supplier;

public interface DataManager {
    Gson GSON = new Gson();

    void init(int redisDataBase);

    <T> boolean save(Supplier<T> po);

    <T> T get(String key);

    <T> List<T> getDataList();

    boolean delete(String key);
}
