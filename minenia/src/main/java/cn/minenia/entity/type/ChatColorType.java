/*
 * Chat color styles, each pairing a display key with an Integer level; levels repeat, e.g. PANDA,
 * MONEY and TITLE all share 2.
 */
package cn.minenia.entity.type;

public enum ChatColorType {

    DEFAULT("默认",0),

    RANDOM("随机",1),

    RAINBOW("彩虹",3),

    PANDA("熊猫",2),

    MONEY("爆金币",2),

    HEALTH("爱心",1),

    TITLE("标题党",2),

    GHOST("幽灵",1);

    private final String key;
    private final Integer level;

    ChatColorType(String key,Integer level) {
        this.key = key;
        this.level = level;
    }

    public String getKey() {
        return key;
    }

    public Integer getLevel() {
        return level;
    }
}
