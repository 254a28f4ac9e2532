package cn.minenia.entity.pojo;

import lombok.Data;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;

/**
 * 基本玩家游戏数据的存储类
 * <p>
 * Per-player counters for one game; "played" and "win" always exist from construction, other keys
 * only after registerKey.
 */
@Data
@SuppressWarnings("unused")
public class AbstractDataGamePlayerPojo {

    /**
     * 数据Map，存储的主要参数
     */
    public LinkedHashMap<String,Integer> dates = new LinkedHashMap<>(){{
        put("played",0); //总游玩局数
        put("win",0); //胜利次数
    }};
    /**
     * 已注册的KEY及其显示名称，用于对内部交互进行约束
     */
    public LinkedHashMap<String,String> registerKeys = new LinkedHashMap<>(){{
        put("played","总局数"); //总游玩局数
        put("win","胜场"); //胜利次数
    }};

    /**
     * 注册此管理类拥有的键名并赋以中文名从而注册
     * 与 dates 相同相互映射但值为键的中文名
     * 如果一个键无法被注册则将无法存储其值
     * 在多线程环境下请注意安全
     * <p>
     * Re-registering an existing key resets its count to 0 and replaces its display name.
     */
    public void registerKey(@NotNull String key, String customName){
        dates.put(key,0);
        registerKeys.put(key,customName);
    }

    /**
     * 得到对应键名的值
     * <p>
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
     * 失败的游戏局数
     * <p>
     * Played minus wins, floored at 0, e.g. 10 played and 4 wins gives 6.
     */
    public Integer getLostPlayed(){
        return Math.max(0,(dates.get("played") - dates.get("win")));
    }

    /**
     * 更新或加入另一个游戏存储类的新数值
     * <p>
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

    /**
     * 根据玩家此时实体类中的游戏数值给出一个玩家实力分
     * <p>
     * Gives 0 here; a game's own subclass supplies the score. The class stays concrete because
     * Gson builds it when stored data is read back.
     *
     * @return 该玩家当前游戏数据得到的实力分数
     */
    public int getScore() {
        // saveAndReward derives money and exp from this score divided by 1000, so the reward only
        // changes at each multiple of 1000.
        return 0;
    }
}
