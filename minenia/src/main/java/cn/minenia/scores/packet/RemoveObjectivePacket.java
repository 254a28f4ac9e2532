/*
 * Network packet that carries a single objective name as a string, resetting the buffer before
 * writing it and reading it back in decode.
 */
package cn.minenia.scores.packet;

import cn.nukkit.network.protocol.DataPacket;

public class RemoveObjectivePacket extends DataPacket {

    public String objectiveName;

    @Override
    public void decode() {
        this.objectiveName = getString();
    }

    @Override
    public void encode() {
        this.reset();
        this.putString(objectiveName);
    }

    @Override
    public byte pid(){
        return 106;
    }
}
