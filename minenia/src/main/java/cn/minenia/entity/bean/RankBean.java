/*
 * Formats an owned rank for menus. The id selects a RankType entry by position, and that entry
 * supplies the colour and reward multiplier. The button shows the upper-case clean name, the
 * in-use status and the time it was obtained. getInfo builds a multi-line detail: rank, obtained
 * time, reward, expiry, and a prompt to switch.
 */
package cn.minenia.entity.bean;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.minenia.entity.type.RankType;
import cn.minenia.utils.MyUtils;
import cn.nukkit.Player;
import cn.nukkit.utils.TextFormat;

import java.util.StringJoiner;

/**
 * 玩家ApiBean储存玩家所拥有的Rank和选择
 */
public class RankBean extends DefaultBean {

  public RankBean(Integer id, String name, Long getTime, Long expire, Boolean use) {
    super(id, name, getTime, expire, use);
  }

  @Override
  public String getStatus() {
    return getUse() ? "§a[使用中]" : "";
  }

  public String getUpperNameAndColor() {
    // The id is used as an array index into RankType.values(), so it must lie between 0 and the
    // number of rank types minus 1, or this throws.
    RankType rankType = RankType.values()[getId()];
    return TextFormat.colorize(rankType.getDefaultColor() + getName().toUpperCase());
  }

  @Override
  public String getButtonInfo() {
    // The obtained time is printed in yyyy-MM-dd HH:mm:ss form, taking createTime as epoch
    // milliseconds.
    return StrUtil.format("{} {}\n§r获得时间: {}",
            getCleanName().toUpperCase(), getStatus(), DateUtil.formatDateTime(DateUtil.date(getCreateTime())));
  }

  @Override
  public String getInfo(Player player) {
    // Each added line starts with §f, which sets the colour back to white so the §a from the line
    // before does not carry over.
    StringJoiner sj = new StringJoiner("\n§f");
    sj.add(StrUtil.format("Rank:§a {}", RankType.values()[getId()]));
    String timeSf = DateUtil.formatDateTime(DateUtil.date(getCreateTime()));
    sj.add(StrUtil.format("获得时间:§a {}", timeSf));
    String expireS = "永久";
    // Only a positive expire is formatted, and it is measured from the current time; both 0 and -1
    // show as permanent.
    if (getExpire() > 0) {
      expireS = MyUtils.formatExpireTime(DateUtil.date().getTime(), getExpire());
    }
    // The multiplier is printed with one decimal, so 1.5 becomes "1.5x" and 2 becomes "2.0x".
    sj.add(String.format("游戏收益:§a %.1fx", RankType.values()[getId()].getReward()));
    sj.add(StrUtil.format("到期时间:§a {}", expireS));
    sj.add("");
    sj.add("§l§e是否切换为这个Rank?");
    return sj.toString();
  }
}
