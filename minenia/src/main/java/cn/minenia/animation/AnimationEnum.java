/*
 * Catalog of playable animations, each constant holding a display name and four integer values,
 * all readable through getters. GbGameApi.getAnimation uses a constant's ordinal as the animation
 * id, so reordering the constants changes which id selects which animation.
 */
package cn.minenia.animation;

public enum AnimationEnum {
    LIGHTNING("闪电", 0, 0, 0, 0);

    public final String animationName;
    public final Integer money;
    public final Integer point;
    public final Integer quality;
    public final Integer rankLevel;

    AnimationEnum(String animationName, int money, int point, int quality, int rankLevel) {
        this.animationName = animationName;
        this.money = money;
        this.point = point;
        this.quality = quality;
        this.rankLevel = rankLevel;
    }

    public String getAnimationName() {
        return animationName;
    }

    public Integer getMoney() {
        return money;
    }

    public Integer getPoint() {
        return point;
    }

    public Integer getQuality() {
        return quality;
    }

    public Integer getRankLevel() {
        return rankLevel;
    }
}
