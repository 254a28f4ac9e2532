/*
 * Opens the self-service purchase menu for a player who gives no arguments. Console senders are
 * asked to use it in game. The method returns false on every path.
 */
package cn.minenia.commands;

import cn.minenia.api.GbSelfHelpBuyApi;
import cn.nukkit.Player;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;

public class selfhelp extends Command {
    public selfhelp(String name) {
        super(name);
        this.setDescription("FAP 自助购买系统");
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (sender instanceof Player player) {
            if (args.length == 0) {
                GbSelfHelpBuyApi.selfHelpMenu(player);
            }
        } else {
            sender.sendMessage("请在游戏中输入");
        }
        return false;
    }
}
