/*
 * Common fields for a player's collectibles. Subclasses supply the button and info text, and the
 * shared helpers build the status tag, the plain and upper-case names and a menu button from them.
 * Lombok generates the accessors and the all-args constructor.
 */
package cn.minenia.entity.bean;

import cn.minenia.menu.GbMenu;
import cn.nukkit.Player;
import cn.nukkit.form.element.ElementButton;
import cn.nukkit.utils.TextFormat;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 玩家藏品（Rank、称号、粒子、宠物）的公共部分
 */
@Data
@AllArgsConstructor
public abstract class DefaultBean {
  private Integer id;
  private String name;
  private Long createTime;
  /**
   * -1 为永久
   */
  private Long expire;
  private Boolean use;

  public String getStatus() {
    // getUse() unboxes the Boolean, so a null use throws a NullPointerException.
    return getUse() ? "[使用中]" : "";
  }

  public abstract String getButtonInfo();

  public abstract String getInfo(Player player);

  public String getCleanName() {
    // Colorize turns & codes into section codes so that clean can strip them, so "&aVIP" comes
    // back as "VIP".
    return TextFormat.clean(TextFormat.colorize(getName()));
  }

  public String getUpperName() {
    return getName().toUpperCase();
  }

  public String getUpperCleanName() {
    return getCleanName().toUpperCase();
  }

  public ElementButton getButton() {
    return new GbMenu.MenuButton(getButtonInfo(), "ui/permissions_op_crown");
  }
}
