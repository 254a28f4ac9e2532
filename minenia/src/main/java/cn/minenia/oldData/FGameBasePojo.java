/*
 * Holds one player's legacy FGameBase record as read from JSON, with Lombok accessors.
 */
package cn.minenia.oldData;

import lombok.Data;

/**
 * <p>旧数据兼容 (FGameBase 玩家数据)</p>
 *
 */
@Data
public class FGameBasePojo {

    private final String name;
    private double money;
    private double point;
    private Integer grade;
    private Integer exp;
    private String vip;
}
