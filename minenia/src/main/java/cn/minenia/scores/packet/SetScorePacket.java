/*
 * Writes all score lines into a single change packet: a count, then each line's id, objective,
 * score, entry type and text. decode is empty, so this packet is only sent, never read.
 */
package cn.minenia.scores.packet;

import cn.nukkit.network.protocol.DataPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * Only sets fake-player lines (entry type 3), which is all the lobby scoreboard uses.
 */
public class SetScorePacket extends DataPacket {

    public List<ScoreLine> lines = new ArrayList<>();

    @Override
    public void decode() {
    }

    @Override
    public void encode() {
        this.reset();
        // 0: change
        this.putByte((byte) 0);
        this.putUnsignedVarInt(lines.size());
        for (ScoreLine line : lines) {
            this.putVarLong(line.scoreboardId);
            this.putString(line.objectiveName);
            // The score goes out as a little-endian int, while the id before it is a var-long.
            this.putLInt(line.score);
            // 3: fake player
            this.putByte((byte) 3);
            this.putString(line.text);
        }
    }

    @Override
    public byte pid(){
        return 108;
    }

    /**
     * scoreboardId identifies the entry and is separate from the score value.
     */
    public record ScoreLine(long scoreboardId, String objectiveName, int score, String text) {
    }
}
