/*
 * Runs a purchase for an in-game player who gives exactly one argument, passing it to
 * GbServerApi.buy. Console senders are asked to use it in game. The method returns false on every
 * path.
 */
package cn.minenia.commands;

import cn.minenia.api.GbServerApi;
import cn.nukkit.Player;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;

public class buy extends Command {
    public buy(String name) {
        super(name);
        this.setDescription("FAP 购买系统");
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (sender instanceof Player player) {
            if (args.length == 1) {
                GbServerApi.buy(player, args[0]);
            }
        } else {
            sender.sendMessage("请在游戏中输入");
        }
        return false;
    }
}
