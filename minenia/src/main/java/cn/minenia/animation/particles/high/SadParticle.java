/*
 * Supplies a display name for the particle-effect contract; its update and init change nothing for
 * the player or the world.
 */
package cn.minenia.animation.particles.high;

import cn.minenia.animation.particles.ParticleAnimation;
import cn.nukkit.Player;

public class SadParticle implements ParticleAnimation {
    @Override
    public String getName() {
        return "伤心";
    }

    @Override
    public void onUpdate(Player player) {
        for (int i = 0; i < 10; i++) {

        }
    }

    @Override
    public void init() {

    }
}
