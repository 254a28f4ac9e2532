/*
 * Teleports a player to the x, y, z given as three arguments, within the player's current level.
 */
package cn.minenia.commands;

import cn.nukkit.Player;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;
import cn.nukkit.level.Position;

public class tpos extends Command {

    public tpos(String name) {
        super(name);
    }

    @Override
    public boolean execute(CommandSender sender, String s, String[] args) {
        if (args.length == 3 && sender instanceof Player player) {
            // Double.parseDouble throws NumberFormatException on a non-numeric argument, and
            // nothing here catches it.
            player.teleport(new Position(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]), player.getLevel()));
            return true;
        }
        return false;
    }
}
