/*
 * Draws a sidebar by sending three packets in order: remove the fixed objective, declare it on the
 * sidebar slot, then send one fake-player score per line. Because one objective name is reused,
 * each show replaces the previous board.
 */
package cn.minenia.scores;

import cn.minenia.scores.packet.RemoveObjectivePacket;
import cn.minenia.scores.packet.SetDisplayObjectivePacket;
import cn.minenia.scores.packet.SetScorePacket;
import cn.nukkit.Player;

import java.util.List;

/**
 * 侧边栏计分板
 */
public class ScoreboardAPI {
    private static final String OBJECTIVE_NAME = "minenia";

    /**
     * 显示计分板，每一行按顺序排列
     */
    public static void show(Player player, String title, List<String> lines) {
        // Removing first clears the lines left by an earlier, possibly longer list.
        remove(player);
        SetDisplayObjectivePacket display = new SetDisplayObjectivePacket();
        display.displaySlot = "sidebar";
        display.objectiveName = OBJECTIVE_NAME;
        display.displayName = title;
        display.criteriaName = "dummy";
        display.sortOrder = 0;
        player.dataPacket(display);
        SetScorePacket score = new SetScorePacket();
        for (int i = 0; i < lines.size(); i++) {
            score.lines.add(new SetScorePacket.ScoreLine(i, OBJECTIVE_NAME, i, lines.get(i)));
        }
        player.dataPacket(score);
    }

    public static void remove(Player player) {
        RemoveObjectivePacket packet = new RemoveObjectivePacket();
        packet.objectiveName = OBJECTIVE_NAME;
        player.dataPacket(packet);
    }
}
