package cn.minenia.animation;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.RandomUtil;
import cn.nukkit.Player;
import cn.nukkit.block.Block;
import cn.nukkit.level.Location;
import cn.nukkit.level.particle.GenericParticle;

public class ExplosionAnimation implements BaseAnimation {
    /**
     * The counter belongs to the instance and is never reset, so one instance shows at most ten
     * particles across all calls.
     */
    private int nowSpawnCount = 0;

    @Override
    public String getAnimationName() {
        return "爆炸";
    }

    @Override
    public void playAnimation(Player user, Location location) {
        Block[] blocks = getRandomAround(location);
        // Runs every 100 ms from time zero. The counter caps the output at ten particles.
        ThreadUtil.schedule(null, () -> {
            if (nowSpawnCount < 10) {
                nowSpawnCount++;
                int randomInt = RandomUtil.randomInt(blocks.length - 1);
                Block block = blocks[randomInt];
                location.level.addParticle(new GenericParticle(block.floor().add(0.5, 2, 0.5), 64));
            }
        }, 0, 100, false);
    }

    @Override
    public Integer getQuality() {
        return 0;
    }
}
