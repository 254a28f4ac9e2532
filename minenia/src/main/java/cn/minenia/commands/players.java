/*
 * Replies with the number of players online when called with no arguments. The method returns
 * false on every path.
 */
package cn.minenia.commands;

import cn.hutool.core.util.StrUtil;
import cn.nukkit.Server;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;

public class players extends Command {
    public players(String name) {
        super(name);
        this.setDescription("查询服务器在线人数");
    }

    @Override
    public boolean execute(CommandSender sender, String s, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(StrUtil.format("当前服务器人数: {}", Server.getInstance().getOnlinePlayers().size()));
        }
        return false;
    }
}
