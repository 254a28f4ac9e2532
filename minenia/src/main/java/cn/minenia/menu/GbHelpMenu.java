/*
 * Staff moderation panel built from Nukkit forms. open admits only players whose using rank id is
 * greater than 5 and less than 10, and routes five buttons to warning, muting, online or offline
 * banning, and unbanning. Each form's call() reads answers back by element index, often matches
 * dropdown text against BanType, HackType or BAN_TIME_TYPE labels, and hands the result to
 * GbServerApi. Players file reports through reportMenu and main.dataReportManager saves them;
 * reportManagerMenu lists them, and the report variant of banMenu acts on one, deletes it and
 * reopens the list.
 */
package cn.minenia.menu;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.TimeInterval;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.EnumUtil;
import cn.hutool.core.util.StrUtil;
import cn.minenia.api.GbPlayerDataApi;
import cn.minenia.api.GbServerApi;
import cn.minenia.entity.pojo.DataPlayerPojo;
import cn.minenia.entity.pojo.ReportPojo;
import cn.minenia.entity.type.BanType;
import cn.minenia.entity.type.HackType;
import cn.minenia.utils.MyForm;
import cn.minenia.utils.MyUtils;
import cn.minenia.utils.NewMyForm;
import cn.nukkit.IPlayer;
import cn.nukkit.Player;
import cn.nukkit.Server;
import cn.nukkit.form.element.Element;
import cn.nukkit.form.element.ElementDropdown;
import cn.nukkit.form.element.ElementInput;
import cn.nukkit.form.element.ElementLabel;
import cn.nukkit.form.window.FormWindowSimple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class GbHelpMenu implements GbMenu {
    /**
     * Prefix for the form titles in this panel; the player report form is the one that uses its
     * own title.
     */
    private static final String TAG = "协管面板 - ";

    /**
     * The order here must match the switch cases in open: button 0 opens warnings, 1 mutes, 2 the
     * online ban, 3 the offline ban, 4 unbanning.
     */
    private static final List<MenuButton> HELP_BUTTONS = CollUtil.newArrayList(
            new MenuButton("警告玩家"),
            new MenuButton("禁言玩家"),
            new MenuButton("封禁/踢出在线玩家"),
            new MenuButton("封禁离线玩家"),
            new MenuButton("解禁玩家")
    );

    /**
     * The labels double as dropdown options and as lookup keys, so a submitted label must match a
     * key exactly. LinkedHashMap keeps insertion order, so the options appear shortest first. The
     * value becomes banTime for GbServerApi.kick.
     */
    private static final LinkedHashMap<String, Integer> BAN_TIME_TYPE = new LinkedHashMap<String, Integer>() {
        {
            put("小小惩罚（封禁1天）", 1);
            put("小惩罚（封禁7天）", 7);
            put("大惩罚（封禁30天）", 30);
            put("心情不好，不想见此人（封禁360天）", 360);
            put("十年大礼包（封禁3600天）", 3600);
        }
    };

    /**
     * Returns false when no using rank bean is found. Otherwise the id must be 6 to 9, so id 5
     * gives false and id 9 gives true. AtomicBoolean is used because the lambda cannot assign a
     * local variable.
     */
    private static boolean isAdminRank(Player player) {
        AtomicBoolean result = new AtomicBoolean(false);
        Optional.ofNullable(GbPlayerDataApi.getUsingRankBean(player.getName())).ifPresent(urb -> result.set(urb.getId() > 5 && urb.getId() < 10));
        return result.get();
    }

    private static List<String> getOnlinePlayerName() {
        // Snapshot taken when a form is built, so the dropdown keeps names of players who log off
        // before the form is submitted.
        return Server.getInstance().getOnlinePlayers().values().stream().map(Player::getName).toList();
    }


    public static void open(Player player) {
        // Everything else in this panel relies on this gate; the other menus perform no rank check
        // of their own.
        if (!isAdminRank(player)) {
            main.sendMsg(player, "&c权限不足！无法打开协管菜单");
            return;
        }

        MyForm.sendSimpleUI(
                TAG,
                "",
                HELP_BUTTONS,
                new MyForm(player) {
                    @Override
                    public void call() {
                        // A dismissed form opens nothing.
                        if (wasClosed()) return;
                        switch (getButtonId()) {
                            case 0 -> warningMenu(player);
                            case 1 -> GbHelpMenu.muteMenu(player);
                            case 2 -> GbHelpMenu.banMenu(player, true);
                            case 3 -> GbHelpMenu.banMenu(player, false);
                            case 4 -> unsetMenu(player);
                        }
                    }
                }
        );
    }

    /**
     * Lifts either a ban or a mute for a typed name; the name is not checked against online or
     * stored players here.
     */
    private static void unsetMenu(Player player) {
        MyForm.sendCustomUI(
                TAG + "解禁菜单",
                CollUtil.newArrayList(
                        new ElementInput("输入玩家名称"),
                        new ElementDropdown(
                                "选择解禁类型",
                                CollUtil.newArrayList("解禁", "解禁言")
                        )
                ),
                new MyForm(player) {
                    @Override
                    public void call() {
                        if (wasClosed()) return;
                        String playerName = getElementData(0);
                        // Switches on the dropdown text itself, so these cases must use the same
                        // strings as the option list above.
                        switch (getElementData(1)) {
                            // Unmuting is a mute of length 0.
                            case "解禁言" -> GbServerApi.mute(player, playerName, 0, "分");
                            case "解禁" ->
                                    GbServerApi.kick(player, playerName, BanType.RELIEVE, HackType.other, "", 0, null);
                            default -> {
                            }
                        }
                    }
                }
        );
    }

    /**
     * Warnings add to the target's stored count, and the staff member is sent into the online ban
     * form once the total passes 3.
     */
    private static void warningMenu(Player player) {
        MyForm.sendCustomUI(
                TAG + "警告菜单",
                CollUtil.newArrayList(
                        new ElementDropdown("选择玩家", getOnlinePlayerName()),
                        new ElementInput("填写警告次数（警告到一定次数会触发封禁面板）")
                ),
                new MyForm(player) {
                    @Override
                    public void call() {
                        if (wasClosed()) return;

                        String target = getElementData(0);
                        // Only data that main can return right now is used; a null result is
                        // reported to staff as the player being offline.
                        DataPlayerPojo pd = main.getPlayerData(target);
                        if (pd == null) {
                            main.sendMsg(player, "&c玩家 {} 不在线！无法警告", target);
                            return;
                        }

                        int count = 1;
                        try {
                            count = Integer.parseInt(getElementData(1));
                        } catch (NumberFormatException e) {
                            main.sendMsg(player, "&c请输入警告次数");
                            return;
                        }

                        // Math.abs turns a negative entry into an addition, so -2 still adds 2 to
                        // the count.
                        pd.setWarningCount(pd.getWarningCount() + Math.abs(count));
                        main.sendMsg(player, "&a已警告玩家 {} {}次", target, count + "");
                        // The warning is broadcast to every online player, the target included.
                        main.sendMsg(
                                Server.getInstance().getOnlinePlayers().values().toArray(new Player[0]),
                                "&e玩家 &c{} &e被管理员警告！多次警告会升级为封禁",
                                target
                        );
                        // Example: a player already at 3 who gets 1 more reaches 4, which opens
                        // the ban form. The target is not preselected there, so staff must pick
                        // the player again.
                        if (pd.getWarningCount() > 3) {
                            main.sendMsg(
                                    player,
                                    "&e该玩家已被多次警告！已升级为封禁"
                            );

                            GbHelpMenu.banMenu(player, true);

                        }

                    }
                }
        );
    }

    /**
     * The time-type options are the keys of MyUtils.timeTypes; the chosen key is passed through to
     * GbServerApi.mute unchanged.
     */
    private static void muteMenu(Player player) {
        ArrayList<Element> list = CollUtil.newArrayList(
                new ElementDropdown("请选择玩家", getOnlinePlayerName()),
                new ElementInput("请填写禁言时间", ""),
                new ElementDropdown("请选择时间类型", CollUtil.newArrayList(MyUtils.timeTypes.keySet()))
        );

        MyForm.sendCustomUI(
                TAG + "禁言菜单",
                list,
                new MyForm(player) {
                    @Override
                    public void call() {
                        if (wasClosed()) return;
                        String target = getElementData(0);
                        // Non-numeric time is refused: a time of 0 would lift the mute.
                        int time;
                        try {
                            time = Integer.parseInt(getElementData(1));
                        } catch (Exception ignored) {
                            main.sendMsg(player, "&c请填写禁言时间");
                            return;
                        }
                        String timeType = getElementData(2);

                        // target comes straight from the dropdown; whether the player is still
                        // online is not rechecked here.
                        GbServerApi.mute(player, target, time, timeType);
                    }
                }
        );
    }


    /**
     * The element order fixes the indexes read in call(): 0 target, 1 ban type, 2 reason, 3
     * duration, 4 extra text. online chooses between a dropdown of current players and a free-text
     * name field for element 0.
     */
    public static void banMenu(Player user, boolean online) {
        // 目标玩家，踢出类型，封禁原因，封禁时间，其他原因
        ArrayList<Element> list = new ArrayList<Element>() {
            {
                if (online) {
                    add(new ElementDropdown("选择玩家", getOnlinePlayerName()));
                } else {
                    add(new ElementInput("填写离线玩家名称（匹配大小写）"));
                }
                // limit drops the last BanType, so the options are NOT_PROCESSED, ONLY_KICK,
                // KICK_AND_BAN and RELIEVE, without IP_BAN.
                add(new ElementDropdown("选择踢出类型", Arrays.stream(BanType.values()).limit(BanType.values().length - 1).map(BanType::getBanTypeName).toList()));
                // Likewise lists every reason except the last, command_sender.
                add(new ElementDropdown("选择封禁原因", Arrays.stream(HackType.values()).limit(HackType.values().length - 1).map(HackType::getReasonName).toList()));
                add(new ElementDropdown("选择封禁时间", new ArrayList<>(GbHelpMenu.BAN_TIME_TYPE.keySet())));
                add(new ElementInput("填写其他原因（选填）"));
            }
        };

        MyForm.sendCustomUI(
                TAG + "封禁系统",
                list,
                new MyForm(user) {
                    @Override
                    public void call() {
                        if (wasClosed()) return;

                        // Counts one ban action for the acting staff member on every submitted
                        // form, whatever type was chosen. The count runs when the future
                        // completes, independently of the kick below, and is skipped when no data
                        // comes back.
                        main.getPlayerDataTimeOut(user.getName()).thenAccept(po -> {
                            if (po != null) {
                                po.banCount++;
                            }
                        });

                        String target = getElementData(0);
                        // The dropdown text is mapped back to its constant by display name, so the
                        // display names must stay unique.
                        BanType banType = EnumUtil.getBy(BanType.class, e -> e.getBanTypeName().equalsIgnoreCase(getElementData(1)));
                        HackType hackType = EnumUtil.getBy(HackType.class, e -> e.getReasonName().equalsIgnoreCase(getElementData(2)));
                        // A label not found in BAN_TIME_TYPE falls back to 1.
                        Integer banTime = BAN_TIME_TYPE.getOrDefault(getElementData(3), 1);
                        String otherReason = "干扰正常玩家游戏";
                        // Only for the first reason, other, does the optional typed text replace
                        // the fixed default reason; it may be an empty string.
                        if (hackType.ordinal() == 0) otherReason = getElementData(4);

                        // Records the staff name, this server's title, the current time from
                        // DateUtil.now() and the chosen ban type's display name.
                        DataPlayerPojo.BanEntry banEntry = new DataPlayerPojo.BanEntry(
                                user.getName(),
                                GbServerApi.getPresentServerTitle(),
                                DateUtil.now(),
                                banType.getBanTypeName()
                        );

                        GbServerApi.kick(
                                user,
                                target,
                                banType,
                                hackType,
                                otherReason,
                                banTime,
                                banEntry
                        );
                    }
                }
        );
    }

    /**
     * Handles one filed report: the label shows the report's text, then staff pick a duration and
     * whether to ban. Elements are read by index 1 and 2 because the label sits at index 0.
     */
    public static void banMenu(Player p, ReportPojo reportPojo) {

        ArrayList<Element> list = CollUtil.newArrayList(
                new ElementLabel(reportPojo.toString()),
                new ElementDropdown("请选择封禁时间", new ArrayList<>(BAN_TIME_TYPE.keySet())),
                new ElementDropdown("请选择处理类型", CollUtil.newArrayList("封禁", "不处理"))
        );

        NewMyForm.sendCustomUI(
                TAG + "封禁系统",
                list,
                new NewMyForm(p) {
                    @Override
                    public void call() {
                        if (wasClosed()) return;

                        Integer banTime = BAN_TIME_TYPE.getOrDefault(getElementData(1), 1);
                        // Any choice other than the ban option takes no action on the player, but
                        // the report is still deleted below.
                        boolean ban = "封禁".equalsIgnoreCase(getElementData(2));

                        if (ban) {
                            // Here the staff ban count rises only when a ban is actually applied.
                            main.getPlayerDataTimeOut(p.getName()).thenAccept(po -> {
                                if (po != null) {
                                    po.banCount++;
                                }
                            });

                            DataPlayerPojo.BanEntry banEntry = new DataPlayerPojo.BanEntry(
                                    p.getName(),
                                    GbServerApi.getPresentServerTitle(),
                                    DateUtil.now(),
                                    reportPojo.getReportType()
                            );

                            // The target is the reported player's UUID string, not a name.
                            // fromStringQuietly resolves the stored report type as a constant
                            // name, giving null for free text. The report type also serves as the
                            // reason text.
                            GbServerApi.kick(
                                    p,
                                    reportPojo.getPlayerUuid(),
                                    BanType.KICK_AND_BAN,
                                    EnumUtil.fromStringQuietly(
                                            HackType.class,
                                            reportPojo.getReportType()
                                    ),
                                    reportPojo.getReportType(),
                                    banTime,
                                    banEntry
                            );
                        }
                        // The report is removed in both cases, then the manager list is rebuilt
                        // from the data manager's current list.
                        main.dataReportManager.delete(reportPojo.getPlayerUuid());
                        reportManagerMenu(p, main.dataReportManager.getDataList());
                    }

                    @Override
                    public void wasClose() {
                        // Closing this form returns staff to the report list by running the report
                        // menu command as them.
                        server.dispatchCommand(p, "report menu");
                    }
                }
        );
    }

    public static void reportMenu(Player player) {
        // getNames yields constant names in declaration order and each is mapped to its display
        // name, so unlike the ban form this list includes command_sender.
        List<String> reasonNames = EnumUtil.getNames(HackType.class)
                .stream()
                .map(s -> HackType.valueOf(s).getReasonName())
                .toList();

        NewMyForm.sendCustomUI(
                "举报系统",
                CollUtil.newArrayList(
                        new ElementDropdown("选择举报玩家", getOnlinePlayerName()),
                        new ElementDropdown("选择举报类型", reasonNames),
                        new ElementInput("填写举报原因（限12字）")
                ),
                new NewMyForm(player) {
                    @Override
                    public void call() {
                        String playerName = getElementData(0);
                        IPlayer reported;

                        // If the online lookup throws or the player has left, the offline record
                        // is tried instead.
                        try {
                            reported = server.getPlayer(playerName);
                            if (reported == null) reported = server.getOfflinePlayer(playerName);
                        } catch (Exception ignore) {
                            reported = server.getOfflinePlayer(playerName);
                        }

                        // The dropdown gives the display name. A null result takes the free-text
                        // branch, same as other; any other type is stored by its constant name, which
                        // the ban from the report reads back.
                        HackType reportType = EnumUtil.getBy(HackType.class, e -> e.getReasonName().equalsIgnoreCase(getElementData(1)));

                        String otherReason;
                        // A free-text reason over 12 characters does not stop the report: after
                        // the warning it is filed with an empty reason. A 13-character text, for
                        // example, becomes "".
                        if (reportType != null && reportType.ordinal() != 0) {
                            otherReason = reportType.name();
                        } else if (getElementData(2).length() > 12) {
                            otherReason = "";
                            main.sendMsg(
                                    this.player,
                                    "&c举报原因超出字数"
                            );
                        } else {
                            otherReason = getElementData(2);
                        }

                        // The timer starts before the worker is queued, so the reported time
                        // covers both queueing and saving.
                        TimeInterval timer = DateUtil.timer();

                        final IPlayer finalReported = reported;
                        // Runs on a worker thread, including the missing-player check; finalReported
                        // is a final copy the lambda can capture.
                        ThreadUtil.execute(() -> {
                            if (finalReported == null) {
                                main.sendMsg(
                                        this.player,
                                        "&c举报失败！不存在该玩家"
                                );
                                return;
                            }

                            // The report is keyed by the reported player's UUID and carries the
                            // chosen name, the reason and the reporter's name. The report ban
                            // reads the UUID and reason back from it.
                            ReportPojo reportPojo = new ReportPojo(
                                    finalReported.getUniqueId().toString(),
                                    playerName,
                                    otherReason,
                                    this.player.getName()
                            );
                            // save takes a supplier, so the prepared report is wrapped in a
                            // lambda.
                            main.dataReportManager.save(() -> reportPojo);
                            main.sendMsg(
                                    this.player,
                                    "&a举报成功！稍后有协管进行处理！&l用时: {}ms",
                                    timer.interval()
                            );
                        });
                    }

                    @Override
                    public void wasClose() {
                    }
                }
        );
    }


    /**
     * Buttons are built from reportPojos in list order, so a button id indexes the same list. The
     * list passed in must keep that order until the click arrives.
     */
    public static void reportManagerMenu(Player player, List<ReportPojo> reportPojos) {
        NewMyForm.sendSimpleUI(
                TAG + "正在处理举报",
                "",
                reportPojos.stream()
                        .map(ReportPojo::getButton)
                        .collect(Collectors.toCollection(LinkedList::new)),
                new NewMyForm(player) {
                    @Override
                    public void call() {
                        // The button id is used directly as a list position.
                        ReportPojo reportPojo = reportPojos.get(getButtonId());
                        banMenu(this.player, reportPojo);
                    }

                    @Override
                    public void wasClose() {
                    }
                }
        );
    }


    /**
     * Sends a "querying" notice at once, then waits on the player-data future; the result form is
     * sent from that callback.
     */
    public static void infoPlayer(Player player, String playerName) {
        TimeInterval timer = DateUtil.timer();
        main.sendMsg(
                player,
                "正在查询玩家数据... {}",
                playerName
        );

        main.getPlayerDataTimeOut(playerName).thenAccept(po -> {
            // A null result from main.getPlayerDataTimeOut is reported to staff as a timeout.
            if (po == null) {
                main.sendMsg(
                        player,
                        "超时！没有找到玩家 {} 数据",
                        playerName
                );
                return;
            }

            main.sendMsg(
                    player,
                    "查询完成！用时: {}ms",
                    timer.interval()
            );

            // The form body is the text from po.getInfo(); its empty call() means submitting the
            // form does nothing more.
            FormWindowSimple f = new FormWindowSimple(
                    StrUtil.format("玩家 {} 数据面板预览", playerName),
                    po.getInfo()
            );
            MyForm.sendToPlayer(
                    new MyForm(player, f) {
                        @Override
                        public void call() {

                        }
                    }
            );
        });

    }

    /**
     * Blocks the calling thread on join() until the lookup finishes, then returns one of three
     * texts: a timeout notice, a notice that no ban entry exists, or the entry's toString().
     */
    public static String getBanEntryByPlayer(String other) {
        return main.getPlayerDataTimeOut(other).thenApply(pd -> {
            if (pd == null) return "查询失败！超时";
            if (pd.getBanEntry() == null) return "该玩家没有任何封禁信息！";
            return pd.getBanEntry().toString();
        }).join();
    }
}
