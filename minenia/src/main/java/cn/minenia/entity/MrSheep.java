/*
 * A sheep that cannot move by itself and carries a randomly coloured name tag that always shows.
 * On each update tick it moves its wool through the dye colours, alternates a horizontal move with
 * a falling move, and turns one degree. It keeps a colour index and a yaw counter that wrap around
 * on their own.
 */
package cn.minenia.entity;

import cn.minenia.utils.MyUtils;
import cn.nukkit.entity.passive.EntitySheep;
import cn.nukkit.level.format.FullChunk;
import cn.nukkit.nbt.tag.CompoundTag;
import cn.nukkit.utils.DyeColor;

public class MrSheep extends EntitySheep {

  private final DyeColor[] dyeColors;
  private int i;
  private int sheepYaw;

  public MrSheep(FullChunk chunk, CompoundTag nbt) {
    super(chunk, nbt);
    this.dyeColors = DyeColor.values();
    this.sheepYaw = 0;
    this.i = 0;
    this.setImmobile();
    this.setNameTag(MyUtils.getRandomColorString("Mr.Sheep"));
    this.setNameTagAlwaysVisible();
  }

  public void saveNBT() {
    //不保存数据
  }

  @Override
  public boolean onUpdate(int currentTick) {
    boolean b = super.onUpdate(currentTick);
    // The old value is compared before incrementing, so i goes 1, 2, …, N-1 and then back to 0,
    // and always stays a valid index into dyeColors.
    if (i++ >= dyeColors.length - 1) {
      i = 0;
    }
    // The colour changes only when i is even, so odd-indexed dye colours are never shown.
    if (i % 2 == 0) {
      this.setColor(dyeColors[i].getWoolData());
    }
    if (i % 2 == 0) {
      move(motionX, 0, motionZ);
    } else {
      // On odd ticks, motionY drops by 1 before the move; even ticks move only horizontally.
      motionY = motionY - 1;
      move(motionX, motionY, motionZ);
    }
    // The yaw climbs one degree per tick and is set to 360 once before it wraps to 0.
    if (sheepYaw++ >= 360) {
      sheepYaw = 0;
    }
    setRotation(sheepYaw, 0);
    return b;
  }
}
