/*
 * Grants a timed title with "add <player> <title> <days>", op only. The title becomes a PrefixBean
 * added to the player's PREFIX collection.
 */
package cn.minenia.commands;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.minenia.api.GbPlayerDataApi;
import cn.minenia.entity.bean.PrefixBean;
import cn.minenia.utils.MyUtils;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;
import cn.nukkit.utils.TextFormat;

public class prefix extends Command {
    public prefix(String name) {
        super(name);
        this.setDescription("FAP 称号系统");
    }

    @Override
    public boolean execute(CommandSender sender, String s, String[] args) {
        // Only four-argument calls are handled; any other count returns false without a message.
        if (args.length == 4) {
            if (!sender.isOp()) {
                sender.sendMessage("权限不足！");
                return false;
            }
            var playerName = args[1];
            var prefix = args[2];
            int day;
            try {
                // Days are parsed before the subcommand is checked, so a non-number is rejected
                // whatever args[0] is.
                day = Integer.parseInt(args[3]);
            } catch (NumberFormatException e) {
                sender.sendMessage("请填写称号天数");
                return false;
            }
            if (args[0].equals("add")) {
                if (playerName == null || playerName.isEmpty()) {
                    sender.sendMessage(StrUtil.format("玩家名不能为空: {}", args[1]));
                    return false;
                }
                // A day value of -1 is stored as -1 directly. Any other value goes through
                // MyUtils.getExpireDay, and the start time is the current epoch milliseconds.
                var prefixBean = new PrefixBean(0, prefix, DateUtil.date().getTime(), day == -1 ? -1L : MyUtils.getExpireDay(day).longValue(), true);
                GbPlayerDataApi.addBean(playerName, GbPlayerDataApi.CollectionType.PREFIX, () -> prefixBean);
                sender.sendMessage(TextFormat.colorize(StrUtil.format("&a成功！已添加称号至玩家: {}", playerName)));
                return true;
            }
        }
        return false;
    }
}
