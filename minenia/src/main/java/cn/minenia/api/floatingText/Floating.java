/*
 * Builds an invisible, motionless entity that exists only to show its name tag as a line of
 * floating text. The multi-line constructor creates the head entity. For each text, and for an
 * optional suffix, it creates and spawns a child Floating placed below the head. The children are
 * kept in an array so that closing the head also closes them. Children are built with the
 * single-title constructor, so they have no children of their own.
 */
package cn.minenia.api.floatingText;

import cn.nukkit.entity.Entity;
import cn.nukkit.entity.EntityLiving;
import cn.nukkit.entity.projectile.EntitySnowball;
import cn.nukkit.event.entity.EntityDamageEvent;
import cn.nukkit.level.format.FullChunk;
import cn.nukkit.nbt.tag.CompoundTag;

import java.util.ArrayList;
import java.util.List;

public class Floating extends EntityLiving {
    private Floating[] floats;
    private final String title; //主要title（标记）
    private String suffix;

    public Floating(FullChunk chunk, CompoundTag nbt, String title) {
        super(chunk, nbt);
        setNameTag(title);
        setNameTagAlwaysVisible(true);
        // The near-zero scale hides the body, while the always-visible name tag still shows.
        setScale(0.0001f);
        this.title = title;
    }

    public Floating(FullChunk chunk, CompoundTag nbt, String title, String suffix, String... texts) {
        super(chunk, nbt);

        //title
        setNameTag(title);
        setNameTagAlwaysVisible(true);
        setScale(0.0001f);
        this.title = title;
        this.suffix = suffix;

        //里面的内容
        double height = 0.0d;
        ArrayList<Floating> floatings = new ArrayList<>();
        for (String text : texts) {
            // height is decremented before use, so with DEFAULT_HEIGHT 0.3 the first text sits 0.3
            // below the head, the second 0.6 below and the third 0.9 below.
            CompoundTag tag = Entity.getDefaultNBT(add(0, height -= FloatingTextApi.DEFAULT_HEIGHT));
            Floating floating = new Floating(chunk, tag, text);
            floating.spawnToAll();
            floatings.add(floating);
        }


        //后缀
        if (suffix != null) {
            // The offset depends on how many lines were added before it. With 3 texts the suffix
            // sits at -3 * 0.5 = -1.5, under the last text at -0.9. With no texts it sits at the
            // head's own position.
            CompoundTag tag = Entity.getDefaultNBT(add(0, -floatings.size() * FloatingTextApi.DEFAULT_SUFFIX_HEIGHT));
            Floating floating = new Floating(chunk, tag, suffix);
            floating.spawnToAll();
            floatings.add(floating);
        }

        //toArray构造是固定长度，所以floats长度就是创建好的长度
        floats = floatings.toArray(new Floating[0]);
    }

    @Override
    public int getNetworkId() {
        // Clients are sent the snowball network id for this entity.
        return EntitySnowball.NETWORK_ID;
    }

    @Override
    public float getWidth() {
        return 0;
    }

    @Override
    public float getHeight() {
        return 0;
    }

    @Override
    protected float getGravity() {
        return 0;
    }

    @Override
    public void saveNBT() {

    }

    @Override
    public boolean attack(EntityDamageEvent source) {
        // Every damage event is marked cancelled before the inherited handling runs.
        source.setCancelled();
        return super.attack(source);
    }

    @Override
    public boolean onUpdate(int currentTick) {
        // Returning false skips all per-tick logic for this entity.
        return false;
    }

    @Override
    public boolean mountEntity(Entity entity) {
        return false;
    }

    /**
     * 先关闭附属的浮空字，再关闭自身
     */
    @Override
    public void close() {
        // floats stays null for children built by the single-title constructor, so they only close
        // themselves.
        if (floats != null) {
            List.of(floats).forEach(Floating::close);
        }
        super.close();
    }

    public String getTitle() {
        return title;
    }

    public String getSuffix() {
        return suffix;
    }
}
