/*
 * Reasons used for bans and reports, each with a display name that the menus match
 * case-insensitively and a three-digit code.
 */
package cn.minenia.entity.type;

public enum HackType {
    /**
     * Must stay first: the menus test for ordinal 0 to switch to a free-text reason.
     */
    other(
            "其他",
            "000"
    ),
    survival_flight(
            "生存飞行",
            "001"
    ),
    fast_move(
            "快速移动",
            "002"
    ),
    high_jump(
            "高跳",
            "003"
    ),
    hit_box(
            "hitbox",
            "004"
    ),
    gibbon(
            "长臂猿",
            "005"
    ),
    kill_aura(
            "杀戮光环",
            "006"
    ),
    scaffold(
            "scaffold",
            "007"
    ),
    velocity(
            "velocity",
            "008"
    ),
    /**
     * The ban menu drops the last constant from its dropdown, while the report menu still lists
     * it.
     */
    command_sender(
            "后台",
            "009"
    );

    private final String reasonName;
    private final String reasonCode;

    HackType(String reasonName, String reasonCode) {
        this.reasonName = reasonName;
        this.reasonCode = reasonCode;
    }

    public String getReasonName() {
        return reasonName;
    }

    public String getReasonCode() {
        return reasonCode;
    }
}
