package cn.minenia.entity.pojo;

import lombok.Data;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;

/**
 * Per-player counters for one game; "played" and "win" always exist from construction, other keys
 * only after registerKey.
 */
@Data
@SuppressWarnings("unused")
public class AbstractDataGamePlayerPojo {

    /**
     * 数据Map
     */
    public LinkedHashMap<String,Integer> dates = new LinkedHashMap<>(){{
        put("played",0); //总游玩局数
        put("win",0); //胜利次数
    }};
    /**
     * 已注册的KEY及其显示名称
     */
    public LinkedHashMap<String,String> registerKeys = new LinkedHashMap<>(){{
        put("played","总局数"); //总游玩局数
        put("win","胜场"); //胜利次数
    }};

    /**
     * Re-registering an existing key resets its count to 0 and replaces its display name.
     */
    public void registerKey(@NotNull String key, String customName){
        dates.put(key,0);
        registerKeys.put(key,customName);
    }

    /**
     * Unknown keys read as 0 without being added.
     */
    public Integer get(@NotNull String key){
        return dates.getOrDefault(key,0);
    }

    public void add(@NotNull String key){
        add(key,1);
    }

    /**
     * The key must already be in dates, otherwise unboxing null throws NullPointerException; the
     * stored result is the absolute value of the sum.
     */
    public void add(String key, Integer value){
        dates.put(key,Math.abs(dates.get(key) + value));
    }

    public void subtract(@NotNull String key){
        subtract(key,1);
    }

    /**
     * Floors at 0, e.g. 2 - 5 stores 0; the key must already exist.
     */
    public void subtract(String key, Integer value){
        dates.put(key,Math.max(0,(dates.get(key) - value)));
    }

    /**
     * Played minus wins, floored at 0, e.g. 10 played and 4 wins gives 6.
     */
    public Integer getLostPlayed(){
        return Math.max(0,(dates.get("played") - dates.get("win")));
    }

    /**
     * Adds the other pojo's counts into this one in place and returns this; registerKeys are not
     * merged.
     */
    public AbstractDataGamePlayerPojo merge(@NotNull AbstractDataGamePlayerPojo pojo){
        LinkedHashMap<String,Integer> oldMap = this.dates;
        LinkedHashMap<String,Integer> newMap = pojo.dates;
        for(String key : newMap.keySet()){
            if(oldMap.containsKey(key)){
                oldMap.put(key,(oldMap.getOrDefault(key,0) + newMap.getOrDefault(key,0)));
            }else{
                oldMap.put(key,newMap.getOrDefault(key,0));
            }
        }
        this.dates = oldMap;
        return this;
    }
}
