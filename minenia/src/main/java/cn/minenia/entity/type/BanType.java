/*
 * Ban actions offered to staff, each pairing a display name with a three-digit code. The codes do
 * not follow declaration order: IP_BAN is declared last but carries 003, after RELIEVE's 004.
 */
package cn.minenia.entity.type;

public enum BanType {
    NOT_PROCESSED(
            "不处理",
            "000"
    ),

    ONLY_KICK(
            "踢出",
            "001"
    ),
    KICK_AND_BAN(
            "封禁",
            "002"
    ),
    RELIEVE(
            "解除",
            "004"
    ),
    /**
     * The ban menu lists every constant except the last one, so this one is not offered there.
     */
    IP_BAN(
            "IP封禁",
            "003"
    );

    private final String banTypeName;
    private final String banTypeCode;

    BanType(String banTypeName, String banTypeCode) {
        this.banTypeName = banTypeName;
        this.banTypeCode = banTypeCode;
    }

    public String getBanTypeName() {
        return banTypeName;
    }

    public String getBanTypeCode() {
        return banTypeCode;
    }
}
