/*
 * Stores player records as JSON in a table named after the plugin, mirrored into a Redis hash
 * under the same name. init must be called first to set the database index and table name and to
 * create the table. get reads the hash, then the table. getDataList prefers whichever source has
 * more entries. save unwraps a supplier and hands off to saveByPlayerName, which writes the table,
 * commits and then refreshes the hash. delete removes the row, then the hash field.
 */
package cn.minenia.data;

import cn.hutool.core.util.StrUtil;
import cn.minenia.MineNiaMain;
import cn.minenia.data.mapper.DataPlayerMapper;
import cn.minenia.entity.pojo.DataPlayerPojo;
import cn.nukkit.utils.TextFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.ibatis.session.SqlSession;

import redis.clients.jedis.Jedis;

import top.wcpe.wcpelib.nukkit.WcpeLib;

public class DataPlayerManager implements DataManager {


    /**
     * Serves as both the SQL table name and the Redis hash key. It stays null until init runs.
     */
    public String tableName;
    private int redisDataBase = 0;

    public DataPlayerManager() {
    }

    @Override
    public void init(int redisDataBase) {
        this.redisDataBase = redisDataBase;
        // No suffix is added here, so "§aMineNia" becomes just "minenia", while the other managers
        // append "_games", "_reports" or "_servers".
        this.tableName = TextFormat.clean(MineNiaMain.getInstance().getName()).toLowerCase();
        WcpeLib.getMybatis().addMapper(DataPlayerMapper.class);
        WcpeLib.getMybatis().useSession(session -> {
            session.getMapper(DataPlayerMapper.class).createTable(tableName);
            session.commit();
        });
    }


    @Override
    public DataPlayerPojo get(String name) {
        // A null name throws outside the try and reaches the caller rather than yielding null.
        Objects.requireNonNull(name);
        DataPlayerPojo get = null;
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            // The database must be selected on each borrowed connection before the hash is
            // queried.
            jedis.select(redisDataBase);
            String jsonData;
            Boolean hexists = jedis.hexists(tableName, name);
            // The cached JSON wins when present. A miss reads the table without filling the cache.
            // The result is null when neither store holds the name or when anything throws.
            if (hexists) {
                jsonData = jedis.hget(tableName, name);
            } else {
                jsonData = session.getMapper(DataPlayerMapper.class).getData(tableName, name);
            }
            if (jsonData != null) {
                get = GSON.fromJson(jsonData, DataPlayerPojo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return get;
    }

    @Override
    public List<DataPlayerPojo> getDataList() {
        ArrayList<DataPlayerPojo> gets = new ArrayList<>();
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            jedis.select(redisDataBase);
            ArrayList<String> tempList = new ArrayList<>();
            Boolean exists = jedis.exists(tableName);
            // The hash holds only what was saved since it was created, the table every row: the
            // table is listed whenever it holds more. Entries that parse to null are dropped.
            if (exists) tempList = new ArrayList<>(jedis.hvals(tableName));
            List<String> rows = session.getMapper(DataPlayerMapper.class).getAllData(tableName);
            // Only sizes decide: 2 hash values against 4 rows gives the rows; 4 against 4 keeps
            // the hash values.
            if (rows.size() > tempList.size()) {
                tempList = new ArrayList<>(rows);
            }
            if (!tempList.isEmpty()) {
                gets = tempList.stream()
                        .map(s -> GSON.fromJson(s, DataPlayerPojo.class))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toCollection(ArrayList::new));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gets;
    }


    @Override
    public <T> boolean save(Supplier<T> dataPlayerClass) {
        // The supplier is called once. A null or wrongly typed value returns false without logging
        // or touching either store. The record's own name becomes the key.
        if (dataPlayerClass.get() instanceof DataPlayerPojo pojo) {
            return saveByPlayerName(pojo.getName(), pojo);
        }
        return false;
    }

    /**
     * 保存数据
     *
     * @param playerName 玩家名称
     * @param pojo       数据对象
     */
    public boolean saveByPlayerName(String playerName, DataPlayerPojo pojo) {
        // Both checks sit outside the try, so null arguments throw to the caller rather than
        // returning false.
        Objects.requireNonNull(playerName);
        Objects.requireNonNull(pojo);
        SqlSession finalSession = null;
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            String toJson = GSON.toJson(pojo);
            finalSession = session;
            // The key may differ from pojo.getName(). Insert or update is chosen by the table row
            // itself; a failed lookup throws and rolls back instead of reading as absent.
            if (session.getMapper(DataPlayerMapper.class).getData(tableName, playerName) == null) {
                session.getMapper(DataPlayerMapper.class).insertData(tableName, playerName, toJson);
                MineNiaMain.debugLog(StrUtil.format("玩家 {} 数据已保存并上传", playerName), true);
            } else {
                session.getMapper(DataPlayerMapper.class).updateData(tableName, playerName, toJson);
                MineNiaMain.debugLog(StrUtil.format("玩家 {} 数据已保存并更新", playerName), true);
            }
            // The commit comes before the hash write, so the cache only receives JSON the table
            // has already accepted.
            session.commit();
            jedis.select(redisDataBase);
            jedis.hset(tableName, playerName, toJson);
            MineNiaMain.debugLog(StrUtil.format("玩家 {} 数据已缓存", playerName), true);
            return true;
        } catch (Exception e) {
            if (finalSession != null) finalSession.rollback();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除数据
     *
     * @param playerName 玩家名称
     * @return 成功返回true 失败返回false
     */
    @Override
    public boolean delete(String playerName) {
        // There is no null check here; the name goes straight to the mapper inside the try, where
        // any exception leads to false.
        SqlSession finalSession = null;
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            finalSession = session;
            // Returns false without deleting when the table has no such row, or when any step
            // throws.
            if (session.getMapper(DataPlayerMapper.class).getData(tableName, playerName) != null) {
                session.getMapper(DataPlayerMapper.class).deleteData(tableName, playerName);
                // The row deletion is committed before the hash field is dropped. If the commit
                // throws, the hash field is left in place and false is returned.
                session.commit();
                jedis.select(redisDataBase);
                jedis.hdel(tableName, playerName);
                return true;
            }
        } catch (Exception e) {
            if (finalSession != null) finalSession.rollback();
            e.printStackTrace();
        }
        return false;
    }

}
