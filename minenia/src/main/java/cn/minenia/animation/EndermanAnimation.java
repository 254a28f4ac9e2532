/*
 * Plays a short enderman effect for every viewer. A particle appears on top of the block under the
 * location, and an enderman model spawns at the same spot. A delayed task shows a second particle
 * 40 ticks later and closes the model. The model entity overrides its own update, so it gets no
 * per-tick behaviour from its parent, and its NBT save does nothing.
 */
package cn.minenia.animation;

import cn.nukkit.Player;
import cn.nukkit.Server;
import cn.nukkit.entity.Entity;
import cn.nukkit.entity.EntityLiving;
import cn.nukkit.entity.mob.EntityEnderman;
import cn.nukkit.event.entity.EntityDamageEvent;
import cn.nukkit.level.Location;
import cn.nukkit.level.format.FullChunk;
import cn.nukkit.level.particle.GenericParticle;
import cn.nukkit.nbt.tag.CompoundTag;
import cn.nukkit.network.protocol.LevelEventPacket;
import cn.nukkit.utils.Utils;

public class EndermanAnimation implements BaseAnimation {
    @Override
    public String getAnimationName() {
        return "末影人偷床";
    }

    @Override
    public void playAnimation(Player user, Location location) {
        // Flooring and then adding 0.5 on x and z centres the point on its block, and adding 1 on
        // y lifts it onto the block's top; the particle and the NBT both use this point.
        Location add = location.floor().add(0.5, 1, 0.5);
        location.getLevel().addParticle(new GenericParticle(add, 2013));
        CompoundTag nbt = Entity.getDefaultNBT(add);

        // The chunk comes from the original location, while the position comes from nbt built from
        // the adjusted point.
        EndermanEntity enderman = new EndermanEntity(location.getChunk(), nbt);
        enderman.spawnToAll();
        // The close after two seconds (40 ticks) runs on the server thread, which updates the
        // level's entities.
        Server.getInstance().getScheduler().scheduleDelayedTask(() -> {
            location.getLevel().addParticle(new GenericParticle(add, 2013));
            enderman.close();
        }, 40);
    }

    /**
     * Sends the given level event id at loc to each player in loc's level, with data fixed at 0
     * and the coordinates narrowed to float for the packet.
     */
    void broadcastLevelEvent(Location loc, int eventId) {
        LevelEventPacket pk = new LevelEventPacket();
        pk.evid = eventId;
        pk.x = (float) loc.x;
        pk.y = (float) loc.y;
        pk.z = (float) loc.z;
        pk.data = 0;
        Server.broadcastPacket(loc.getLevel().getPlayers().values(), pk);
    }

    @Override
    public Integer getQuality() {
        return 1;
    }

    /**
     * A plain living entity that clients draw as an enderman because it reports the enderman
     * network id.
     */
    static class EndermanEntity extends EntityLiving {
        public int liveTime;

        public EndermanEntity(FullChunk chunk, CompoundTag nbt) {
            super(chunk, nbt);
        }

        @Override
        public int getNetworkId() {
            return EntityEnderman.NETWORK_ID;
        }

        @Override
        protected void initEntity() {
            super.initEntity();
            // nextInt(3) gives 0 to 2, so liveTime is set to 4, 5 or 6.
            liveTime = Utils.random.nextInt(3) + 4;
        }

        @Override
        public boolean attack(EntityDamageEvent source) {
            // The event is marked cancelled before the parent handles it.
            source.setCancelled();
            return super.attack(source);
        }

        @Override
        public boolean onUpdate(int currentTick) {
            // Returns the closed flag without calling the parent update, so none of the parent's
            // per-tick logic runs for this entity.
            return this.closed;
        }

        /**
         * Left empty, so this entity writes nothing of its own into saved NBT.
         */
        @Override
        public void saveNBT() {
        }
    }
}
