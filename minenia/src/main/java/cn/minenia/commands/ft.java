/*
 * Spawns a leaderboard at the player's position for money, point or grade, using the lines
 * returned by GbServerApi.sortAndReturn for that key.
 */
package cn.minenia.commands;

import cn.minenia.api.GbServerApi;
import cn.minenia.api.floatingText.FloatingTextApi;
import cn.nukkit.Player;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;
import cn.nukkit.utils.TextFormat;

public class ft extends Command {
    public ft(String name) {
        super(name);
        this.setDescription("FAP 浮空字系统");
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (sender instanceof Player player) {
            if (args.length == 1) {
                switch (args[0]) {
                    case "money" -> {
                        // The player serves as the Position, so the head appears where the player
                        // stands. The empty suffix adds a blank line under the entries.
                        FloatingTextApi.spawn(player, TextFormat.colorize("&l&e全服像素币榜单"), "", GbServerApi.sortAndReturn("money").toArray(new String[0]));
                    }
                    case "point" -> {
                        FloatingTextApi.spawn(player, TextFormat.colorize("&l&e全服绿宝石榜单"), "", GbServerApi.sortAndReturn("point").toArray(new String[0]));
                    }
                    case "grade" -> {
                        FloatingTextApi.spawn(player, TextFormat.colorize("&l&e全服等级榜单"), "", GbServerApi.sortAndReturn("grade").toArray(new String[0]));
                    }
                }
            }
            // A player with an unknown type or a wrong argument count gets true and no message;
            // non-players get false.
            return true;
        }
        return false;
    }
}
