/*
 * Contract for a named particle effect for a player, prepared by init and advanced by onUpdate.
 */
package cn.minenia.animation.particles;

import cn.nukkit.Player;

public interface ParticleAnimation {

    String getName();

    void onUpdate(Player player);

    void init();
}
