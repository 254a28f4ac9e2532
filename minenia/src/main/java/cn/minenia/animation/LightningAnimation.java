/*
 * Plays a lightning effect in which a repeating task spawns ten bolt entities at one location, one
 * per run, and then cancels itself. Each bolt plays thunder and explosion sounds on each update
 * and closes itself after 4 to 6 updates. The spawn counter is an instance field, so starting a
 * second play on the same object resets the count that the first task also reads.
 */
package cn.minenia.animation;

import cn.nukkit.Player;
import cn.nukkit.Server;
import cn.nukkit.entity.Entity;
import cn.nukkit.entity.weather.EntityLightning;
import cn.nukkit.event.entity.EntityDamageEvent;
import cn.nukkit.level.Location;
import cn.nukkit.level.format.FullChunk;
import cn.nukkit.nbt.tag.CompoundTag;
import cn.nukkit.network.protocol.LevelSoundEventPacket;
import cn.nukkit.scheduler.Task;
import cn.nukkit.utils.Utils;

public class LightningAnimation implements BaseAnimation {
    /**
     * Bolts spawned by the current play; reset when a play starts.
     */
    private int spawnCount = 0;

    @Override
    public String getAnimationName() {
        return "闪电";
    }

    @Override
    public void playAnimation(Player user, Location location) {
        // One NBT tag is built and shared by all ten bolts, so every bolt spawns at the same
        // position.
        CompoundTag nbt = Entity.getDefaultNBT(location);
        // Every 2 ticks (100 ms) on the server thread: ten bolts, then the task ends.
        spawnCount = 0;
        Server.getInstance().getScheduler().scheduleRepeatingTask(new Task() {
            @Override
            public void onRun(int currentTick) {
                // Runs one through ten each spawn a bolt; the eleventh run only cancels the task.
                if (spawnCount < 10) {
                    spawnCount++;
                    LightningEntity lightning = new LightningEntity(location.getChunk(), nbt);
                    lightning.spawnToAll();
                } else {
                    cancel();
                }
            }
        }, 2);
    }

    @Override
    public Integer getQuality() {
        return 0;
    }

    /**
     * Bolt entity that clients draw through the lightning network id; it runs its own lifetime in
     * onUpdate.
     */
    static class LightningEntity extends Entity {
        public int liveTime;

        public LightningEntity(FullChunk chunk, CompoundTag nbt) {
            super(chunk, nbt);
        }

        @Override
        public int getNetworkId() {
            return EntityLightning.NETWORK_ID;
        }

        @Override
        protected void initEntity() {
            super.initEntity();
            // nextInt(3) gives 0 to 2, so each bolt lives for 4, 5 or 6 updates.
            liveTime = Utils.random.nextInt(3) + 4;
        }

        @Override
        public boolean attack(EntityDamageEvent source) {
            // The damage is zeroed rather than the event cancelled, so the parent still processes
            // a hit that does no harm.
            source.setDamage(0);
            return super.attack(source);
        }

        @Override
        public boolean onUpdate(int currentTick) {
            if (this.closed) {
                return false;
            }
            int tickDiff = currentTick - this.lastUpdate;
            // A second call in the same tick is skipped, unless this is the first update after
            // creation.
            if (tickDiff <= 0 && !this.justCreated) {
                return true;
            }
            this.lastUpdate = currentTick;
            this.entityBaseTick(tickDiff);
            level.addLevelSoundEvent(this, LevelSoundEventPacket.SOUND_THUNDER);
            level.addLevelSoundEvent(this, LevelSoundEventPacket.SOUND_EXPLODE);
            // Example: with liveTime 5 the sounds play on five updates, and the fifth update
            // closes the bolt and returns false.
            liveTime--;
            if (liveTime == 0) {
                this.close();
                return false;
            }
            return true;
        }
    }
}
