/*
 * Builds the button label for an owned pet. It shows the name and an in-use marker, then on a new
 * line either a permanent label or the expiry formatted from the create time. The & colour codes
 * are colorized. getInfo returns an empty string.
 */
package cn.minenia.entity.bean;

import cn.hutool.core.util.StrUtil;
import cn.minenia.utils.MyUtils;
import cn.nukkit.Player;
import cn.nukkit.utils.TextFormat;

public class PetBean extends DefaultBean {
  public PetBean(Integer id, String name, Long getTime, Long expire, Boolean use) {
    super(id, name, getTime, expire, use);
  }

  @Override
  public String getButtonInfo() {
    // Only -1 counts as permanent; every other expire value is formatted as a time.
    String expireStatus = getExpire() == -1 ? "&l&a永久" : "有效期:&e " + MyUtils.formatExpireTime(getCreateTime(), getExpire());
    String useStatus = getUse() ? "&b[使用中]" : "";
    return TextFormat.colorize(StrUtil.format("{} {}\n{}", getName(), useStatus, expireStatus));
  }

  @Override
  public String getInfo(Player player) {
    return "";
  }
}
