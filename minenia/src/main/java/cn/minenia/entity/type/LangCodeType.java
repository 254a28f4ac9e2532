/*
 * Maps each supported locale constant to its three-letter language code string.
 */
package cn.minenia.entity.type;

public enum LangCodeType {
    ZH_CN("chs"),
    ZH_TW("cht"),

    EN_US("eng");
    private final String langCode;

    LangCodeType(String langCode) {
        this.langCode = langCode;
    }

    public String getLangCode() {
        return langCode;
    }
}
