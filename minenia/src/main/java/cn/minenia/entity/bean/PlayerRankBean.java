/*
 * Adds nothing to RankBean; it passes the same five values on and inherits all of the rank text.
 */
package cn.minenia.entity.bean;

public class PlayerRankBean extends RankBean {
  public PlayerRankBean(Integer id, String name, Long createTime, Long expire, Boolean use) {
    super(id, name, createTime, expire, use);
  }
}
