package cn.minenia.example;

import cn.minenia.api.GbGameApi;
import cn.minenia.entity.pojo.AbstractDataGamePlayerPojo;
import cn.nukkit.Player;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;
import cn.nukkit.plugin.PluginBase;

/**
 * An example game plug-in: /endround ends a round for the player who runs it, saves the round
 * through the game API, rewards the player, shows the game leaderboard and plays an animation;
 * /bonus hands a participation reward.
 */
public class ExampleGame extends PluginBase {
    public static final String GAME_NAME = "demo";

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player) || args.length != 2) return false;
        if ("bonus".equals(command.getName())) {
            player.sendMessage(GbGameApi.overGameReward(player.getName(), Integer.parseInt(args[0]), Integer.parseInt(args[1])));
            return true;
        }
        RoundData round = new RoundData();
        round.add("played");
        round.add("kills", Integer.parseInt(args[0]));
        if ("1".equals(args[1])) round.add("win");
        GbGameApi.saveAndReward(player.getName(), GAME_NAME, round, 1);
        // Saving runs asynchronously, so the board is shown once it has landed.
        getServer().getScheduler().scheduleDelayedTask(this, () -> {
            GbGameApi.sortGameData(GAME_NAME, "kills", 3).forEach(player::sendMessage);
            GbGameApi.playAnimation(player, player.getLocation(), GbGameApi.getAnimation(0));
        }, 20);
        return true;
    }

    public static class RoundData extends AbstractDataGamePlayerPojo {
        public RoundData() {
            registerKey("kills", "击杀");
        }

        @Override
        public int getScore() {
            return get("kills") * 500 + get("win") * 1000;
        }
    }
}
