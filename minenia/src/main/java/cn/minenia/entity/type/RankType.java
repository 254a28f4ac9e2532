/*
 * Player ranks, each holding a display name, a Double reward value and two § formatting-code
 * prefixes, one for chat text and one for names. The fields are public final, so the getters and
 * direct field access read the same values.
 */
package cn.minenia.entity.type;

import cn.nukkit.utils.TextFormat;

public enum RankType {
    /**
     * displayName:显示名称
     * reward: 奖励
     * defaultChatColor: 默认聊天颜色
     * defaultColor: 默认名字颜色
     */

    DEFAULT("default", 1.0,"§7","§7"),
    VIP("vip", 1.5,"§e","§e"),
    VIPPLUS("vip+", 2.0,"§e","§l§e"),
    MVP("mvp", 2.5,"§b","§b"),
    MVPPLUS("mvp+", 3.0,"§b","§l§b"),
    YOUTUBER("youtuber", 3.0,"§6","§l§c"),
    HELPER("helper", 1.0,"§f","§l§6"),
    MOD("mod", 1.0,"§f","§d§l"),
    ADMIN("admin", 1.0,"§e","§4§l"),
    OWNER("owner", 1.0,"§6","§0§l");

    public final String displayName;

    public final Double reward;

    public final String defaultChatColor;

    public final String defaultColor;

    RankType(String displayName, Double reward, String defaultChatColor, String defaultColor) {
        this.displayName = displayName;
        this.reward = reward;
        this.defaultChatColor = defaultChatColor;
        this.defaultColor = defaultColor;
    }

    public String getCleanDisplayName() {
        // TextFormat.clean strips § formatting codes before the text is lowercased; the current
        // names hold no such codes, so "vip+", for example, comes back unchanged.
        return TextFormat.clean(displayName).toLowerCase();
    }

    public String getDisplayName() {
        return displayName;
    }

    public Double getReward() {
        return reward;
    }

    public String getDefaultChatColor() {
        return defaultChatColor;
    }

    public String getDefaultColor() {
        return defaultColor;
    }
}
