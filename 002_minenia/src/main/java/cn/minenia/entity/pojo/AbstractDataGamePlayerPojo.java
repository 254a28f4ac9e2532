package cn.minenia.entity.pojo;

import lombok.Data;

import java.util.LinkedHashMap;

/**
 * 基本玩家游戏数据的存储类
 */
@Data
public abstract class AbstractDataGamePlayerPojo {
    /**
     * 存储的主要参数
     */
    public LinkedHashMap<String, Integer> dates = new LinkedHashMap<>();
    /**
     * 参数的keyMap用于对内部交互进行约束
     */
    public LinkedHashMap<String, String> registerKeys = new LinkedHashMap<>();

    /**
     * 注册此管理类拥有的键名并赋以中文名从而注册
     * 与 dates 相同相互映射但值为键的中文名
     * 如果一个键无法被注册则将无法存储其值
     * 在多线程环境下请注意安全
     *
     * @param key        要注册的键名
     * @param customName 该键名的中文意义，用于游戏内或控制台显示
     */
    public void registerKey(String key, String customName) {

    }

    /**
     * 得到对应键名的值
     *
     * @param key 键名
     * @return 传入的键名对应的值
     * 若传入的键名不存在则返回空值
     */
    public Integer get(String key) {

        // The return type is Integer, not int, so an absent key comes back as null, and unboxing
        // it into an int throws a NullPointerException.
        return null;
    }

    /**
     * 对对应键名的值自增1
     *
     * @param key 键名
     *            若传入的键名不存在则将其注册
     */
    public void add(String key) {

    }

    /**
     * 对对应键名的值自增or自减 value
     *
     * @param key   键名
     * @param value 修改的值
     *              若传入的键名不存在则将其注册
     */
    public void add(String key, Integer value) {

    }

    /**
     * 对对应键名的值自减1
     *
     * @param key 键名
     *            若传入的键名不存在则不进行任何操作
     */
    public void subtract(String key) {

    }

    /**
     * 对对应键名的值自减 value
     *
     * @param key   键名
     * @param value 修改的值
     *              若传入的键名不存在则不进行任何操作
     */
    public void subtract(String key, Integer value) {

    }

    /**
     * 失败的游戏局数
     */
    public Integer getLostPlayed() {
        // This is an Integer too, so check for null before unboxing it.
        return null;
    }

    /**
     * 更新或加入另一个游戏存储类的新数值
     * 若两者都有对应的值，则取传参的新数值
     *
     * @param other 新的游戏数据存储类
     * @return 游戏更新后的新数据实体
     */
    public AbstractDataGamePlayerPojo merge(AbstractDataGamePlayerPojo other) {
        return null;
    }

    /**
     * 根据玩家此时实体类中的游戏数值给出一个玩家实力分
     *
     * @return 该玩家当前游戏数据得到的实力分数
     */
    public int getScore() {
        // saveAndReward derives money and exp from this score divided by 1000, so the reward only
        // changes at each multiple of 1000.
        return 0;
    }

}
