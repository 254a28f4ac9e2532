/*
 * Static helpers that place, persist and remove floating-text boards made of Floating entities.
 * spawn builds a head entity at a position, and the head spawns its own lines. spawnFromConfig
 * reads one section per game and turns the top 10 sorted game-data entries into a board.
 * spawnAndSaveConfig records a section in the shared game config before spawning. clear and
 * clearAll scan a level's entities and close the matching Floating instances, which also closes
 * their child lines.
 */
package cn.minenia.api.floatingText;

import cn.minenia.MineNiaMain;
import cn.minenia.api.GbGameApi;
import cn.minenia.utils.MyUtils;
import cn.nukkit.entity.Entity;
import cn.nukkit.level.Level;
import cn.nukkit.level.Location;
import cn.nukkit.level.Position;
import cn.nukkit.nbt.tag.CompoundTag;
import cn.nukkit.utils.Config;
import cn.nukkit.utils.ConfigSection;

import java.util.List;
import java.util.Objects;

public class FloatingTextApi {
    public final static double DEFAULT_TITLE_HEIGHT = 0.2d;
    public final static double DEFAULT_HEIGHT = 0.3d;
    public final static double DEFAULT_SUFFIX_HEIGHT = 0.5d;

    /**
     * 生成生物
     *
     * @param pos    位置
     * @param title  标记
     * @param suffix 后缀
     * @param texts  内容
     */
    public static void spawn(Position pos, String title, String suffix, String... texts) {
        // A null position spawns nothing and raises no error.
        if (pos == null) return;
        CompoundTag nbt = Entity.getDefaultNBT(pos);
        // The chunk is loaded (or generated) first: an entity cannot be built on an unloaded chunk.
        Floating floating = new Floating(pos.getLevel().getChunk(pos.getChunkX(), pos.getChunkZ(), true), nbt, title, suffix, texts);
        floating.spawnToAll();
    }

    public static void spawnAndSaveConfig(Location loc, String title, String suffix, String gameName, ConfigSection cs, String... texts) {
        Objects.requireNonNull(cs);
        // An existing key means nothing is written and nothing is spawned, so each game name is
        // stored once. A failed save also prevents the spawn.
        if (MineNiaMain.gameConfig.exists(gameName)) return; //如果存在直接返回
        MineNiaMain.gameConfig.set(gameName, cs);  //写入游戏数据
        if (!MineNiaMain.gameConfig.save()) return; //如果保存失败返回
        FloatingTextApi.spawn(loc, title, suffix, texts);
    }

    public static void spawnAndSaveConfig(Location loc, String title, String suffix, Config config) {

    }

    /**
     * 根据配置文件生成浮空字排行榜
     *
     * @param config 配置文件
     */
    public static void spawnFromConfig(Config config) {
        Objects.requireNonNull(config);
        config.getRootSection().forEach((k, v) -> {
            // Every root value must be a section holding pos, key and title strings. Any other
            // value type throws ClassCastException.
            ConfigSection cs = (ConfigSection) v;
            Position pos = MyUtils.fromStringPos(cs.getString("pos"));
            List<String> list = GbGameApi.sortGameData(k, cs.getString("key"), 10);
            // The empty suffix is not null, so Floating adds one extra line with empty text under
            // the list.
            spawn(pos, cs.getString("title"), "", list.toArray(new String[0]));
        });
    }


    /**
     * 清除浮空字
     *
     * @param level 世界
     * @param title 标记
     */
    public static void clear(Level level, String title) {
        Objects.requireNonNull(level);
        for (Entity entity : level.getEntities()) {
            if (entity instanceof Floating floating) {
                // Matching ignores case. Child lines carry their own text as title, so a child
                // whose text equals the title is closed too.
                if (floating.getTitle().equalsIgnoreCase(title)) {
                    floating.close();
                }
            }
        }
    }

    public static void clearAll(Level level) {
        Objects.requireNonNull(level);
        for (Entity entity : level.getEntities()) {
            // Child lines are Floating entities as well, so they are matched here directly,
            // besides being closed through their head.
            if (entity instanceof Floating floating) {
                floating.close();
            }
        }
    }
}
