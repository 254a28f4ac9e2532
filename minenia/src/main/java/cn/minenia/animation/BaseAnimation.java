/*
 * Contract for an effect played for a player at a location, plus a helper that collects nearby
 * blocks.
 */
package cn.minenia.animation;

import cn.nukkit.Player;
import cn.nukkit.block.Block;
import cn.nukkit.level.Location;
import cn.nukkit.math.SimpleAxisAlignedBB;

public interface BaseAnimation {

    String getAnimationName();

    void playAnimation(Player user, Location location);

    Integer getQuality();

    default Block[] getRandomAround(Location location) {
        // The zero-size box at the location grows by 3 in every direction, so the search covers a
        // 6x6x6 region centred on it.
        SimpleAxisAlignedBB bb = new SimpleAxisAlignedBB(location, location);
        return location.level.getCollisionBlocks(bb.grow(3, 3, 3));
    }
}
