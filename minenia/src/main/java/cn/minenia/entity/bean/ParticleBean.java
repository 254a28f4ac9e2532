/*
 * Builds the menu button text for an owned particle. The first line holds its name plus an in-use
 * marker, and the second holds either a permanent label or the remaining time worked out from the
 * create time and expire value. & colour codes are turned into formatting codes. getInfo returns
 * an empty string.
 */
package cn.minenia.entity.bean;

import cn.hutool.core.util.StrUtil;
import cn.minenia.utils.MyUtils;
import cn.nukkit.Player;
import cn.nukkit.utils.TextFormat;

public class ParticleBean extends DefaultBean {
  public ParticleBean(Integer id, String name, Long getTime, Long expire, Boolean use) {
    super(id, name, getTime, expire, use);
  }

  @Override
  public String getButtonInfo() {
    // Only an expire value of exactly -1 counts as permanent; any other value, including 0, goes
    // to formatExpireTime.
    String expireStatus = getExpire() == -1 ? "&l&a永久" : "有效期:&e " + MyUtils.formatExpireTime(getCreateTime(), getExpire());
    String useStatus = getUse() ? "&b[使用中]" : "";
    return TextFormat.colorize(StrUtil.format("{} {}\n{}", getName(), useStatus, expireStatus));
  }

  @Override
  public String getInfo(Player player) {
    return "";
  }
}
