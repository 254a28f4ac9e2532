/*
 * Opens the game menu when a player gives no arguments. Any other case, including a console
 * sender, returns false.
 */
package cn.minenia.commands;

import cn.minenia.menu.GbLobbyMenu;
import cn.nukkit.Player;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;

public class games extends Command {
    public games(String name) {
        super(name);
        this.setDescription("FAP 游戏菜单");
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                GbLobbyMenu.gameMenu(player);
                return true;
            }
        }
        return false;
    }
}
