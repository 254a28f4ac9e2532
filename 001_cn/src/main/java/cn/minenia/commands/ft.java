package cn.minenia.commands;

import cn.nukkit.Player;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;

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

                    }
                    case "point" -> {

                    }
                    case "grade" -> {

                    }
                }
            }
            return true;
        }
        return false;
    }
}
