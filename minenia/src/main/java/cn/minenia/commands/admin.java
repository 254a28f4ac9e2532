/*
 * Handles the admin command. With no arguments a player gets the help menu, and "help" prints the
 * subcommand list. Every other form requires rank level 6 or op. Two arguments select kick, query,
 * unban, unmute or banentry by name; three arguments add a numeric duration for mute or ban. The
 * punishment work is delegated to GbServerApi, with the ban and hack types chosen per subcommand.
 */
package cn.minenia.commands;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Opt;
import cn.minenia.api.GbPlayerDataApi;
import cn.minenia.api.GbServerApi;
import cn.minenia.entity.pojo.DataPlayerPojo;
import cn.minenia.entity.type.BanType;
import cn.minenia.entity.type.HackType;
import cn.minenia.menu.GbHelpMenu;
import cn.nukkit.Player;
import cn.nukkit.Server;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;
import cn.nukkit.utils.TextFormat;

public class admin extends Command {
    public admin(String name) {
        super(name);
        this.setDescription("FAP Admin系统");
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (args.length == 0 && sender instanceof Player p) {
            GbHelpMenu.open(p);
            return true;
        }
        // help is checked before the permission test, so any sender can read the list.
        if (args.length == 1 && "help".equalsIgnoreCase(args[0])) {
            // The separator goes between items, so the header stands alone and each usage follows
            // a "- /<command> " prefix. For a command named admin, the second line reads "- /admin
            // kick <name|uuid> ...".
            var info = String.join("\n- /" + getName() + " ", CollUtil.newArrayList(
                    "------ ADMIN SYSTEM ------",
                    "kick <name|uuid> 踢出玩家",
                    "mute <name|uuid> <分钟> 禁言玩家",
                    "unmute <name|uuid> 解除禁言玩家",
                    "ban <name|uuid> <天> 封禁玩家",
                    "unban <name|uuid> 解除封禁玩家",
                    "banentry <name|uuid> 查询玩家BanEntry"
            ));
            sender.sendMessage(info);
            return true;
        }
        // An op passes whatever its rank. A console sender with no arguments also falls through to
        // this check.
        var check = (GbPlayerDataApi.getRankLevel(sender.getName()) < 6) && !sender.isOp();
        if (check) {
            sender.sendMessage(TextFormat.colorize("&c你当前的Rank权限无法使用！"));
            return true;
        }
        if (args.length == 2) {
            var name = args[1];
            // An unknown subcommand does nothing but still returns true.
            switch (args[0]) {
                case "kick" -> {
                    GbServerApi.kick(sender, name, BanType.ONLY_KICK, HackType.command_sender, "", 0, null);
                }
                case "query" -> {
                    Opt.ofNullable(Server.getInstance().getOfflinePlayer(name)).ifPresent(op -> sender.sendMessage(op.getName() + " (" + op.getUniqueId().toString() + ")"));
                }
                case "unban" -> {
                    GbServerApi.kick(sender, name, BanType.RELIEVE, HackType.other, "", 0, null);
                }
                case "unmute" -> {
                    // Unmuting is a mute call with duration 0.
                    GbServerApi.mute(sender, name, 0, "分");
                }
                case "banentry" -> {
                    sender.sendMessage(GbHelpMenu.getBanEntryByPlayer(name));
                }
            }
            return true;
        }
        if (args.length == 3) {
            var uuid = args[1];
            int day;
            try {
                // The number is parsed before the subcommand is chosen. The same value counts in
                // minutes ("分") for mute and is passed as the day count for ban.
                day = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                sender.sendMessage("请填写封禁天数");
                return false;
            }
            switch (args[0]) {
                case "mute" -> {
                    GbServerApi.mute(sender, uuid, day, "分");
                }
                case "ban" -> {
                    var banEntry = new DataPlayerPojo.BanEntry("后台", GbServerApi.getPresentServerTitle(), DateUtil.now(), BanType.KICK_AND_BAN.getBanTypeName());
                    GbServerApi.superBan(sender, uuid, BanType.KICK_AND_BAN, HackType.command_sender, "", day, banEntry);
                }
            }
        }

        // Argument counts other than 0, 1, 2 or 3 end here with no message.
        return true;
    }
}
