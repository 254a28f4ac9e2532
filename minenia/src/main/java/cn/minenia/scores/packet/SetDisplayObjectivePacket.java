/*
 * Packet for a display slot, objective name, title, criteria and sort order. decode and encode
 * handle the same five fields in the same order, with the four strings first and the sort order
 * last as a var-int.
 */
package cn.minenia.scores.packet;

import cn.nukkit.network.protocol.DataPacket;

public class SetDisplayObjectivePacket extends DataPacket {

    public String displaySlot;
    public String objectiveName;
    public String displayName;
    public String criteriaName;
    public int sortOrder;

    @Override
    public void decode() {
        this.displaySlot = getString();
        this.objectiveName = getString();
        this.displayName = getString();
        this.criteriaName = getString();
        this.sortOrder = getVarInt();
    }

    @Override
    public void encode() {
        // reset discards any earlier buffer contents before the fields are written.
        this.reset();
        this.putString(displaySlot);
        this.putString(objectiveName);
        this.putString(displayName);
        this.putString(criteriaName);
        this.putVarInt(sortOrder);
    }

    @Override
    public byte pid(){
        return 107;
    }
}
