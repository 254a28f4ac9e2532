/*
 * Provides static server-side operations on stored player records: mutes, bans, kicks and ban
 * checks on join, chat message styling, moving a record to another id, preference lookups, a
 * ten-line leaderboard and a config-driven shop. Each punishment method loads the target record
 * asynchronously through MAIN.getPlayerDataTimeOut and does its work in the completion callback,
 * so the caller returns before any change or message happens. kick hands its ban types to
 * superBan, and both build the disconnect text through getBannedInfo, which checkBan also uses
 * when a joining player is still banned. buy shows an optional confirmation form and then calls
 * checkBuy, which takes both currencies before running the item's commands.
 */
package cn.minenia.api;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.TimeInterval;
import cn.hutool.core.lang.Opt;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.EnumUtil;
import cn.hutool.core.util.StrUtil;
import cn.minenia.MineNiaMain;
import cn.minenia.entity.pojo.DataPlayerPojo;
import cn.minenia.entity.pojo.ServerInfoPojo;
import cn.minenia.entity.type.BanType;
import cn.minenia.entity.type.ChatColorType;
import cn.minenia.entity.type.HackType;
import cn.minenia.menu.GbMenu;
import cn.minenia.utils.MyUtils;
import cn.minenia.utils.NewMyForm;
import cn.nukkit.Player;
import cn.nukkit.command.CommandSender;
import cn.nukkit.event.player.PlayerKickEvent;
import cn.nukkit.utils.ConfigSection;
import cn.nukkit.utils.TextFormat;
import cn.nukkit.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class GbServerApi extends GbPlayerDataApi {

    public static Opt<ServerInfoPojo> getServer(String serverId) {
        // Wrapping the lookup in Opt turns an unknown server id into an empty result instead of a
        // null.
        return Opt.ofNullable(MAIN.dataServerManager.get(serverId));
    }

    /**
     * 获取当前服务器称号
     */
    public static String getPresentServerTitle() {
        // When server_info_title is missing from the plugin config, the text "unknown" is
        // returned.
        return MineNiaMain.config.getString("server_info_title", "unknown");
    }

    public static int getAllServerPlayerCount() {
        // Adds up the online counts of every known server entry; an empty list gives 0, and since
        // addition ignores order the parallel stream gives the same total.
        return MAIN.dataServerManager.getDataList().parallelStream().mapToInt(ServerInfoPojo::getOnlinePlayers).sum();
    }

    public static void mute(CommandSender user, String other, Integer day, String timeType) {
        // The count is made positive before use, so -3 and 3 both mute for three units of
        // timeType.
        check(user, other, day);
        day = Math.abs(day);
        // day is reassigned above, so the callback lambda needs this effectively final copy.
        Integer finalDay = day;
        MAIN.getPlayerDataTimeOut(other).thenAccept(dp -> {
            if (dp == null) {
                user.sendMessage(StrUtil.format("失败！玩家 {} 数据不存在", other));
                return;
            }
            // timeType selects a function in MyUtils.timeTypes that turns the count into the
            // stored noChatTime value.
            dp.setNoChatTime(MyUtils.timeTypes.get(timeType).apply(finalDay));
            // A count of 0 is treated as lifting the mute, so the player gets the release message
            // instead of the mute notice.
            if (finalDay == 0) {
                MAIN.sendMsg(dp.getName(), "&c你被解除禁言！请谨慎发言");
                MineNiaMain.debugLog(StrUtil.format("&a已解除 {} 禁言", other), true);
            } else {
                MAIN.sendMsg(dp.getName(), "&c你被禁言！");
                MineNiaMain.debugLog(StrUtil.format("&a{} 已被禁言 {}{}", other, finalDay, timeType), true);
            }
        });
    }

    /**
     * 封禁（申诉）
     *
     * @param banType     封禁类型
     * @param hackType    封禁理由类型
     * @param otherReason 其他原因
     * @param day         封禁时间
     */
    public static void superBan(CommandSender user, String other, BanType banType, HackType hackType, String otherReason, Integer day, DataPlayerPojo.BanEntry banEntry) {
        check(user, other, otherReason, day);
        // If the record is not found in time, this is only logged and the operator gets no reply.
        MAIN.getPlayerDataTimeOut(other).thenAccept(pd -> {
            if (pd == null) {
                MineNiaMain.debugLog("超时！找不到玩家数据");
                return;
            }
            int absDay = Math.abs(day);
            // 更新玩家封禁数据
            pd.setBanEntry(banEntry);
            // The ban ends now plus absDay days, in epoch milliseconds; for example day -7 gives a
            // ban ending seven days from now, and 0 gives one ending at once.
            pd.setBanTime(DateUtil.offsetDay(DateUtil.date(), absDay).getTime());
            pd.setBanReason(otherReason);
            // The reason history is appended only when the list exists; a null list is left as it
            // is.
            if (pd.getBanReasonList() != null) {
                pd.getBanReasonList().add(otherReason);
            }
            // 踢出玩家
            Player target = SERVER.getPlayer(pd.getName());
            if (target != null) {
                // showBanTime is true here, so the disconnect screen includes the remaining ban
                // time.
                target.kick(PlayerKickEvent.Reason.KICKED_BY_ADMIN, getBannedInfo(banType, hackType, otherReason, pd.getBanTime(), true), false);
            } else {
                MineNiaMain.debugLog("踢出失败！目标不在线", true);
            }
            user.sendMessage(StrUtil.format("已{}目标: {} 天数: {}", banType.getBanTypeName(), other, absDay));
            // Saving stores the new ban time, which checkBan compares against on the player's next
            // join.
            MAIN.dataPlayerManager.save(() -> pd);
            ArrayList<String> infos = CollUtil.newArrayList(banType.getBanTypeName(), "目标", other, "操作者", user.getName(), "天数", String.valueOf(day));
            MineNiaMain.logger.info(String.join(" ", infos));
        });
    }

    public static void kick(CommandSender user, String other, BanType banType, HackType hackType, String otherReason, Integer day, DataPlayerPojo.BanEntry banEntry) {
        // Chooses the action by banType after the record loads: ONLY_KICK only disconnects an
        // online player, KICK_AND_BAN and IP_BAN go through superBan, and RELIEVE clears the ban.
        // A BanType with no case here skips the switch but still gets the message, save and log
        // below.
        MAIN.getPlayerDataTimeOut(other).thenAccept(pd -> {
            if (pd == null) {
                user.sendMessage(StrUtil.format("超时！找不到目标数据: {}", other));
                return;
            }
            String info = StrUtil.format("已{}目标: {}", banType.getBanTypeName(), other);
            ArrayList<String> infos = CollUtil.newArrayList(banType.getBanTypeName(), "目标", other, "操作者", user.getName());
            switch (banType) {
                case ONLY_KICK:
                    Player target = SERVER.getPlayer(pd.getName());
                    if (target != null) {
                        // Expire time 0 and showBanTime false leave the time line of the
                        // disconnect screen empty.
                        target.kick(PlayerKickEvent.Reason.KICKED_BY_ADMIN, getBannedInfo(banType, hackType, otherReason, 0L, false), false);
                    } else {
                        MineNiaMain.debugLog("踢出失败！目标不在线", true);
                    }
                    break;
                case KICK_AND_BAN:
                case IP_BAN:
                    superBan(user, other, banType, hackType, otherReason, day, banEntry);
                    // Returning here skips the message, save and log below, because superBan loads
                    // the record again and does its own reply, save and log.
                    return;
                case RELIEVE:
                    // The ban time is set to 0 and the ban type id to an empty string; the save
                    // below stores both.
                    pd.setBanTime(0L);
                    pd.getAccountManager().setBanTypeId("");
                    break;
            }
            user.sendMessage(info);
            MAIN.dataPlayerManager.save(() -> pd);
            MineNiaMain.logger.info(String.join(" ", infos));
        }).exceptionally(ex -> {
            System.out.println(ex.getMessage());
            return null;
        });
    }

    /**
     * 检测是否已封禁 （如果是则踢出）
     *
     * @param player  玩家
     * @param address 玩家的真实IP
     */
    public static void checkBan(Player player, String address) {
        check(player, address);
        // The joining player's own record is looked up by the text form of their UUID.
        MAIN.getPlayerDataTimeOut(player.getUniqueId().toString()).thenAccept(dp -> {
            if (dp == null) {
                DataPlayerPojo dpAddress = MAIN.getPlayerDataFromIp(address);
                // A new account has no record yet to ban by, so it is kicked directly while the record
                // from its address is banned.
                if (dpAddress != null && !MyUtils.isExpireTime(System.currentTimeMillis(), dpAddress.getBanTime())) {
                    // 存在IP封禁
                    player.kick(PlayerKickEvent.Reason.KICKED_BY_ADMIN, getBannedInfo(BanType.IP_BAN, EnumUtil.fromStringQuietly(HackType.class, dpAddress.getBanReason()), dpAddress.getBanReason(), dpAddress.getBanTime(), true), false);
                }
                return;
            }
            // 存在封禁
            boolean b = !MyUtils.isExpireTime(System.currentTimeMillis(), dp.getBanTime());
            if (b) {
                // The stored reason is tried as a HackType constant name; if none matches,
                // fromStringQuietly gives null and getBannedInfo shows the raw reason with the
                // code suffix 000.
                player.kick(PlayerKickEvent.Reason.KICKED_BY_ADMIN, getBannedInfo(BanType.ONLY_KICK, EnumUtil.fromStringQuietly(HackType.class, dp.getBanReason()), dp.getBanReason(), dp.getBanTime(), true), false);
            }
        });
    }

    /**
     * 获得踢出信息
     *
     * @param banType     封禁类型
     * @param hackType    封禁理由类型
     * @param otherReason 其他原因
     * @param expireTime  过期时间
     */
    public static String getBannedInfo(BanType banType, HackType hackType, String otherReason, Long expireTime, boolean showBanTime) {
        // Builds five lines, the first four centred to the width of the appeal line, and fills
        // their three placeholders in order with the reason, the error code and the remaining
        // time. With showBanTime false the fourth line is only padding, so the formatted time goes
        // unused. Centring measures the raw text, & codes included, before colorize converts them.
        String formatExpireTime = MyUtils.formatExpireTime(System.currentTimeMillis(), expireTime);
        String maxS = "&f如需申诉请截图本页面并发送邮件至 &bsupport@server.example";
        ArrayList<String> ss = CollUtil.newArrayList(StrUtil.center("&c已断开连接", maxS.length()), StrUtil.center("&7原因:&f {}", maxS.length()), StrUtil.center("&7错误代码:&f {}", maxS.length()), StrUtil.center(showBanTime ? "&7解除时间剩余:&a {}" : "", maxS.length()), maxS);
        // The error code joins the ban type code with the reason code, or with "000" when hackType
        // is null.
        return TextFormat.colorize(StrUtil.format(String.join("\n", ss), hackType == null ? otherReason : hackType.getReasonName(), banType.getBanTypeCode() + (hackType == null ? "000" : hackType.getReasonCode()), formatExpireTime));
    }

    /**
     * 获取加工过的聊天消息
     */
    public static String getChatMessage(String playerName, String message) {
        check(message);
        // Every result starts with grey; when no record is found, the message follows it
        // unchanged.
        StringBuilder sb = new StringBuilder(TextFormat.GRAY.toString());
        Optional.ofNullable(MAIN.getPlayerData(playerName)).ifPresent(pd -> {
            // The stored chat type is an index into ChatColorType.values(), so stored numbers
            // follow the enum's declaration order.
            ChatColorType cct = ChatColorType.values()[pd.getChatType()];
            switch (cct) {
                case RAINBOW:
                    // 彩虹字
                    sb.append(MyUtils.getRandomColorString(message));
                    break;
                case RANDOM:
                    // 随机颜色
                    String color = MyUtils.colorFormats[Utils.rand(0, MyUtils.colorFormats.length - 1)];
                    sb.append(color).append(message);
                    break;
                case PANDA:
                    // 熊猫
                    if (message.length() <= 1) {
                        sb.append("§l§0").append(message);
                        break;
                    }
                    String head = StrUtil.sub(message, 0, message.length() / 2);
                    String food = StrUtil.sub(message, message.length() / 2, message.length());
                    sb.append("§l§0").append(head).append("§l§f").append(food);
                    break;
                case MONEY:
                    // 金钱
                    sb.append("\ue1d3 ").append(message).append(" \ue1d3");
                    break;
                case HEALTH:
                    // 爱心
                    sb.append(message).append(" ").append("\ue1f8");
                    break;
                case GHOST:
                    // 幽灵
                    sb.append(message).append(" ").append("\ue1fe");
                    break;
                case TITLE:
                    // 书名号
                    sb.append("《").append(message).append("》 ");
                    break;
                default:
                    sb.append(message);
            }
        });
        return sb.toString();
    }

    /**
     * 修改数据id （转移数据）
     * DANGER!!!
     *
     * @param handler      数据修改 发送者
     * @param fromId       旧数据id
     * @param fromPassword 如果开启了auth模式 则需要提供密码 其他时候填null即可
     * @param toId         新数据id
     * @param auth         是否校验旧数据的密码
     */
    public static void transferData(Player handler, Long fromId, String fromPassword, Long toId, boolean auth) {
        // Runs on the caller's thread, unlike the punishment methods. Both ids must resolve to
        // records, and with auth the given password must equal the old record's stored password.
        handler.sendMessage("§b正在验证数据中...");
        DataPlayerPojo pd = MAIN.getPlayerDataFromId(fromId);
        if (pd == null) {
            handler.sendMessage("§c验证失败！目标数据不存在");
            return;
        }
        DataPlayerPojo newPd = MAIN.getPlayerDataFromId(toId);
        if (newPd == null) {
            handler.sendMessage("§c您的数据貌似不存在！请重新进入服务器再尝试");
            return;
        }
        if (auth) {
            if (!fromPassword.equals(pd.getAccountManager().getPassword())) {
                handler.sendMessage("§c验证失败！密码不正确");
                return;
            }
        }
        handler.sendMessage(StrUtil.format("§a验证成功！数据正在迁移中... oldId:§f {} -> §anewId:§f {}", fromId.toString(), toId.toString()));
        handler.sendMessage("§a这个过程可能会有点慢！耐心等待一下...");
        TimeInterval timer = DateUtil.timer();
        // The moved data takes the new account and name, replaces the new player's online record,
        // and the old record is deleted. On a lobby server the record now online shows the lobby
        // info, as onJoin schedules it.
        String oldName = pd.getName();
        pd.setAccountManager(newPd.getAccountManager());
        pd.setName(newPd.getName());
        // The comparison is by identity, so only the exact new record instance in the online list
        // is swapped for the moved one.
        MAIN.players.replaceAll(online -> online == newPd ? pd : online);
        if (MAIN.getConfig().getBoolean("is_lobby_server")) ThreadUtil.schedule(MAIN.stp, pd, 0, 1000, false);
        // The old record is deleted under its original name before the moved data is saved under
        // the new player's name.
        MAIN.dataPlayerManager.delete(oldName);
        MAIN.dataPlayerManager.saveByPlayerName(newPd.getName(), pd);
        String[] infos = {"数据转移", "操作者", handler.getName(), fromId.toString(), "->", toId.toString()};
        MineNiaMain.logger.info(String.join(" ", infos));
        handler.sendMessage(StrUtil.format("§a完成！旧数据已被清除 :> 用时: {}", timer.interval()));
    }

    /**
     * 检查并且获取玩家音乐状态
     */
    public static boolean getPlayerMusicStatus(Player player) {
        // A player with no loaded record counts as having lobby music off.
        DataPlayerPojo pd = MAIN.getPlayerData(player.getName());
        if (pd != null) {
            return pd.isLobbyMusic();
        }
        return false;
    }

    /**
     * 得到玩家语言
     */
    public static String getPlayerLanguage(Player player) {
        // A player with no loaded record gets the default language code "chs".
        DataPlayerPojo pd = MAIN.getPlayerData(player.getName());
        if (pd != null) {
            return pd.getAccountManager().getLang();
        }
        return "chs";
    }

    /**
     * 排序玩家并且返回一个字符串列表
     *
     * @param key 要排序的变量key
     */
    public static List<String> sortAndReturn(String key) {
        // Sorts all stored records by the variable key in descending order, with missing values
        // counting as 0, and keeps the first ten. The result always has exactly ten lines: ranks
        // with no record show "unknown" and 0, and a rank beyond MyUtils.colors is shown in grey.
        ArrayList<String> list = new ArrayList<>();
        List<DataPlayerPojo> sortList = MAIN.dataPlayerManager.getDataList().stream().sorted((dp, dp1) -> {
            return dp1.getVariables().getOrDefault(key, 0) - dp.getVariables().getOrDefault(key, 0);
        }).limit(10).toList();
        for (int i = 0; i < 10; i++) {
            String color = TextFormat.GRAY.toString();
            String name = "unknown";
            int score = 0;
            // guildName stays empty, so it adds nothing to the formatted line.
            String guildName = "";
            if (i < MyUtils.colors.length) {
                color = MyUtils.colors[i];
            }
            if (i < sortList.size()) {
                DataPlayerPojo pojo = sortList.get(i);
                name = pojo.getName();
                score = pojo.getVariables().getOrDefault(key, 0);
            }
            String format = StrUtil.format("{}#{} {}{}  {}", color, i + 1, name, guildName, score);
            list.add(format);
        }
        return list;
    }

    /**
     * 购买商品
     *
     * @param player 购买者
     * @param key    cmdConfig中的商品key
     */
    public static void buy(Player player, String key) {
        // A missing or empty section under key in cmdConfig is reported to the player as an item
        // that was not found.
        ConfigSection section = MineNiaMain.cmdConfig.getSection(key);
        if (section != null && !section.isEmpty()) {
            // The preview shows the title, each discount factor times 100 and the undiscounted
            // base prices.
            ArrayList<String> infos = CollUtil.newArrayList(
                    "正在购买的商品: " + TextFormat.colorize(section.getString("title")),
                    StrUtil.format("花费像素币 -{}% -> {}", section.getDouble("money_discount") * 100, section.getInt("money")),
                    StrUtil.format("花费绿宝石 -{}% -> {}", section.getDouble("point_discount") * 100, section.getInt("point"))
            );
            // check_ui defaults to true; only a section that sets it to false skips the
            // confirmation form.
            if (section.getBoolean("check_ui", true)) {
                NewMyForm.sendSimpleUI(StrUtil.format("是否购买{}?", TextFormat.colorize(section.getString("title"))),
                        String.join("\n", infos),
                        GbMenu.SURE_BUTTON.stream().map(GbMenu.MenuButton::getDefaultButton).collect(Collectors.toCollection(LinkedList::new)),
                        new NewMyForm(player) {
                            @Override
                            public void call() {
                                // Only button id 1 continues to checkBuy; other buttons and
                                // closing the form do nothing.
                                if (getButtonId() == 1) {
                                    checkBuy(player, section);
                                }
                            }

                            @Override
                            public void wasClose() {

                            }
                        }
                );
            } else {
                checkBuy(player, section);
            }
        } else {
            MAIN.sendMsg(player, "&c没有找到该商品！");
        }
    }

    /**
     * 检测玩家商品购买情况
     *
     * @param player  购买者
     * @param section 商品
     */
    public static void checkBuy(Player player, ConfigSection section) {
        // Each cost is the base price times its discount factor, cut toward zero; for example
        // money 100 with money_discount 0.85 gives 85, and 0.333 gives 33.
        int needMoney = (int) (section.getInt("money") * section.getDouble("money_discount"));
        int needPoint = (int) (section.getInt("point") * section.getDouble("point_discount"));
        // 金钱检查
        if (look(player.getName(), "money") < needMoney) {
            MAIN.sendMsg(player, "&c没有足够的像素币购买");
            return;
        }
        // 绿宝石检查
        if (look(player.getName(), "point") < needPoint) {
            MAIN.sendMsg(player, "&c没有足够的绿宝石购买");
            return;
        }
        sub(player.getName(), "money", needMoney);
        sub(player.getName(), "point", needPoint);
        MAIN.sendMsg(player, "&b购买成功！花费: &e{}像素币 &a{}绿宝石", needMoney, needPoint);
        // 执行命令
        section.getStringList("cmd").forEach(cmd -> {
            // 给予商品
            SERVER.dispatchCommand(SERVER.getConsoleSender(), cmd.replace("{player}", "\"" + player.getName() + "\""));
        });
        // 给予文本信息
        section.getStringList("msg").forEach(s -> MAIN.sendMsg(player, s));
    }

}
