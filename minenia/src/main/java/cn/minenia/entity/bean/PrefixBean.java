/*
 * Builds button and detail text for an owned chat prefix. The button shows the name, an in-use
 * marker, and either permanent or the remaining time from the create time. The detail text
 * previews how the player's name looks with the prefix GbPlayerDataApi reports as in use, then
 * offers to switch.
 */
package cn.minenia.entity.bean;

import cn.hutool.core.util.StrUtil;
import cn.minenia.api.GbPlayerDataApi;
import cn.minenia.utils.MyUtils;
import cn.nukkit.Player;
import cn.nukkit.utils.TextFormat;

/**
 * 玩家ApiBean储存玩家所拥有的Prefix和选择
 */
public class PrefixBean extends DefaultBean {

  public PrefixBean(Integer id, String name, Long createTime, Long expire, Boolean use) {
    super(id, name, createTime, expire, use);
  }

  @Override
  public String getButtonInfo() {
    // Only -1 counts as permanent here as well; the colours differ from the pet and particle
    // beans.
    String expireStatus = getExpire() == -1 ? "&e永久" : "&e有效期: " + MyUtils.formatExpireTime(getCreateTime(), getExpire());
    String useStatus = getUse() ? "&l&a(使用中)" : "";
    return TextFormat.colorize(StrUtil.format("{} {}\n{}", getName(), useStatus, expireStatus));
  }

  @Override
  public String getInfo(Player player) {
    // The preview uses the prefix the player currently has in use, not this bean's name.
    String name = player.getName();
    return StrUtil.format("效果: [{}] {}\n\n点击切换", GbPlayerDataApi.getUsingPrefix(name), name);
  }
}
