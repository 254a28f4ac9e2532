/*
 * Shows a short explosion effect: a repeating task picks a random block from
 * getRandomAround(location) on each run and puts a large-explosion particle above it, until the
 * instance's counter reaches ten.
 */
package cn.minenia.animation;

import cn.hutool.core.util.RandomUtil;
import cn.nukkit.Player;
import cn.nukkit.Server;
import cn.nukkit.block.Block;
import cn.nukkit.level.Location;
import cn.nukkit.level.particle.GenericParticle;
import cn.nukkit.level.particle.Particle;
import cn.nukkit.scheduler.Task;

public class ExplosionAnimation implements BaseAnimation {
    /**
     * Particles shown by the current play; reset when a play starts.
     */
    private int nowSpawnCount = 0;

    @Override
    public String getAnimationName() {
        return "爆炸";
    }

    @Override
    public void playAnimation(Player user, Location location) {
        Block[] blocks = getRandomAround(location);
        // Every 2 ticks (100 ms) on the server thread: ten particles, then the task ends.
        nowSpawnCount = 0;
        Server.getInstance().getScheduler().scheduleRepeatingTask(new Task() {
            @Override
            public void onRun(int currentTick) {
                if (nowSpawnCount < 10) {
                    nowSpawnCount++;
                    // randomInt(n) returns 0 to n-1, so the index always fits the array; an empty
                    // array makes this call throw.
                    int randomInt = RandomUtil.randomInt(blocks.length);
                    Block block = blocks[randomInt];
                    // Example: a block at (3, 70, -2) gives a particle at (3.5, 72, -1.5).
                    location.level.addParticle(new GenericParticle(block.floor().add(0.5, 2, 0.5), Particle.TYPE_LARGE_EXPLOSION));
                } else {
                    // The cancel comes on the run after the tenth particle, so that run shows
                    // nothing.
                    cancel();
                }
            }
        }, 2);
    }

    @Override
    public Integer getQuality() {
        return 0;
    }
}
