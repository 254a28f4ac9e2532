/*
 * Opens the collection menu for an in-game sender and tells any other sender to use it in game.
 * The method returns false on every path.
 */
package cn.minenia.commands;

import cn.minenia.menu.GbMyCollectionMenu;
import cn.nukkit.Player;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;

public class collection extends Command {
    public collection(String name) {
        super(name);
        this.setDescription("我的藏品");
    }

    @Override
    public boolean execute(CommandSender sender, String s, String[] strings) {
        if (sender instanceof Player player) {
            GbMyCollectionMenu.open(player);
        } else {
            sender.sendMessage("请在游戏中输入");
        }
        return false;
    }
}
