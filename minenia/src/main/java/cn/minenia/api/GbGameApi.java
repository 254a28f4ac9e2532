/*
 * End-of-game rewards and per-game statistics. The overGameReward overloads fill in defaults and
 * random multipliers, then the lore-taking overload credits money, emeralds and experience through
 * GbPlayerDataApi and returns a coloured summary. saveAndReward pairs that with an asynchronous
 * saveGameData, which merges one round's data into the player's stored record. The read side
 * gathers one game's data across all stored players and formats a top-N leaderboard. getAnimation
 * and playAnimation turn an animation id into an effect and run it off the calling thread.
 */
package cn.minenia.api;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.BiMap;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.minenia.MineNiaMain;
import cn.minenia.animation.AnimationEnum;
import cn.minenia.animation.BaseAnimation;
import cn.minenia.animation.LightningAnimation;
import cn.minenia.entity.bean.DefaultBean;
import cn.minenia.entity.pojo.AbstractDataGamePlayerPojo;
import cn.minenia.entity.pojo.DataGamePlayerPojo;
import cn.minenia.entity.type.RankType;
import cn.minenia.utils.MyUtils;
import cn.nukkit.Player;
import cn.nukkit.level.Location;
import cn.nukkit.utils.TextFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * GameBase游戏数据API
 */
public class GbGameApi implements GbApi {
    private static final String SPLIT_STR = "";

    /**
     * 游戏结束并奖励玩家
     * <p>
     * No multiplier and an empty lore list.
     */
    public static String overGameReward(String name, Integer money, Integer point, Integer exp) {
        return overGameReward(name, money, point, exp, new ArrayList<>());
    }

    /**
     * 游戏结束并奖励玩家
     */
    public static String overGameReward(String name, Integer money, Integer exp) {
        // Passes zero points and a multiplier cap of 3600, so money and exp may each be multiplied
        // by any value from 1 to 3600.
        return overGameReward(name, money, 0, exp, 3600);
    }

    /**
     * 游戏结束并奖励玩家
     * <p>
     * Values below 1 are raised to 1. Money, points and exp each draw their own independent
     * factor from 1 to maxMultiplier inclusive.
     */
    public static String overGameReward(String name, Integer money, Integer point, Integer exp, Integer maxMultiplier) {
        if (maxMultiplier < 1) {
            maxMultiplier = 1;
        }

        // randomInt excludes its upper bound, hence the +1; with a cap of 3, money 10 becomes 10,
        // 20 or 30.
        return overGameReward(name,
                money * RandomUtil.randomInt(1, maxMultiplier + 1),
                point * RandomUtil.randomInt(1, maxMultiplier + 1),
                exp * RandomUtil.randomInt(1, maxMultiplier + 1), new ArrayList<>());
    }

    public static String overGameReward(String name, Integer money, Integer point, Integer exp, List<String> lore) {
        StringBuilder result = new StringBuilder();
        // Rank bonus: if the player's in-use rank bean has an id above 0, that id picks a RankType
        // by ordinal, and the RankType's reward scales every amount; id 0 or no bean leaves the
        // factor at 1.
        double rankReward = 1;
        DefaultBean playerRank = GbPlayerDataApi.getUsingBean(MAIN.getPlayerData(name), GbPlayerDataApi.CollectionType.PLAYER_RANK);
        if (playerRank != null && playerRank.getId() > 0) {
            // The bean id indexes RankType.values() directly, so it must stay below the number of
            // RankType constants.
            rankReward = RankType.values()[playerRank.getId()].getReward();
            result.append(" &7")
                    .append("(").append(playerRank.getName()).append("+").append(rankReward).append("x收益)");
        }

        // cardReward stays 1 here, so the card share always equals the base amount.
        double cardReward = 1;

        // Each "&a=" piece carries its own colour code, so colorize turns this into 50 green '='
        // characters.
        String title = "&a=".repeat(50);
        ArrayList<String> infos = CollUtil.newArrayList(
                title,
                " ",
                StrUtil.center("&7本轮游戏获得奖励", 30),
                " "
        );

        // The player gets base + rank share + card share; for example, money 100 with a 1.5x rank
        // credits 100 + 150 + 100 = 350. The casts truncate fractions, so 7 at 1.5x gives a rank
        // share of 10.
        int moneyByRank = (int) (money * rankReward);
        int moneyByCard = (int) (money * cardReward);

        int pointByRank = (int) (point * rankReward);
        int pointByCard = (int) (point * cardReward);

        int expByRank = (int) (exp * rankReward);
        int expByCard = (int) (exp * cardReward);

        GbPlayerDataApi.add(name, "money", money + moneyByRank + moneyByCard);
        GbPlayerDataApi.addEmerald(name, point + pointByRank + pointByCard, false);
        GbPlayerDataApi.addExp(name, exp + expByRank + expByCard);

        // The summary shows the base amount, and the rank note in result is appended only when a
        // rank applied; otherwise result is empty.
        infos.add("   &e* 经验值 +" + exp + result);
        infos.add("   &6* 像素币 +" + money + result);
        infos.add("   &a* 绿宝石 +" + point + result);
        infos.add(" ");
        infos.add(title);
        // The lines are joined with a reset-to-white code, and then colorize converts the & colour
        // codes for the client.
        return TextFormat.colorize(String.join("\n&r&f", infos));
    }

    /**
     * 更新游戏数据并奖励玩家
     *
     * @param playerName     要奖励的玩家昵称
     * @param gameName       游戏名
     * @param gamePlayerPojo 玩家该局游戏的结局数据
     * @param maxMultiplier  奖励乘数的上限
     */
    public static void saveAndReward(String playerName, String gameName, AbstractDataGamePlayerPojo gamePlayerPojo, Integer maxMultiplier) {
        // Money and exp are score / 1000 by integer division, so a score of 2500 gives 2 of each
        // and any score below 1000 gives 0; points are 0.
        saveAndReward(playerName, gameName, gamePlayerPojo, gamePlayerPojo.getScore() / 1000, 0, gamePlayerPojo.getScore() / 1000, maxMultiplier);
    }

    public static void saveAndReward(Player player, String gameName, AbstractDataGamePlayerPojo gamePlayerPojo, Integer money, Integer point, Integer exp, Integer maxMultiplier) {
        saveAndReward(player.getName(), gameName, gamePlayerPojo, money, point, exp, maxMultiplier);
    }

    public static void saveAndReward(String playerName, String gameName, AbstractDataGamePlayerPojo gamePlayerPojo, Integer money, Integer point, Integer exp, Integer maxMultiplier) {
        // The save runs asynchronously and is not awaited, so the reward is credited and the
        // message sent on the caller's thread, possibly before the data is stored.
        CompletableFuture.runAsync(() -> saveGameData(playerName, gameName, gamePlayerPojo));
        String reward = overGameReward(playerName, money, point, exp, maxMultiplier);
        MAIN.sendMsg(playerName, reward);
    }

    public static void saveAndReward(String playerName, String gameName, AbstractDataGamePlayerPojo gamePlayerPojo, Integer money, Integer point, Integer exp) {
        CompletableFuture.runAsync(() -> saveGameData(playerName, gameName, gamePlayerPojo));
        String reward = overGameReward(playerName, money, point, exp);
        MAIN.sendMsg(playerName, reward);
    }

    /**
     * 根据 playerName 获取玩家本服数据
     */
    public static DataGamePlayerPojo getGamePlayer(String playerName) {
        return MAIN.dataGamePlayerManager.get(playerName);
    }

    /**
     * 保存本服数据游戏数据
     *
     * @param playerName 玩家的昵称
     * @param gameName   游戏名
     * @param newPojo    玩家的新游戏数据
     */
    public static void saveGameData(String playerName, String gameName, AbstractDataGamePlayerPojo newPojo) {
        // The lookup runs asynchronously with a 5-second limit; on a timeout or an exception the
        // thenAccept stage is skipped, so nothing is saved and the failure stays in a future that
        // is not kept.
        MineNiaMain.debugLog(StrUtil.format("正在保存玩家 {} 数据... 游戏: {}", playerName, gameName), true);
        CompletableFuture
                .supplyAsync(() -> getGamePlayer(playerName))
                .orTimeout(5L, TimeUnit.SECONDS)
                .thenAccept(gpd -> {
                    if (gpd == null) {
                        // 如果没有这个玩家数据 新建一个
                        gpd = new DataGamePlayerPojo(playerName);
                    }

                    AbstractDataGamePlayerPojo gamePojo = gpd.getGameData(gameName);
                    if (gamePojo != null) {
                        gpd.putGamePojo(gameName, gamePojo.merge(newPojo));
                    } else {
                        gpd.putGamePojo(gameName, newPojo);
                    }

                    DataGamePlayerPojo finalGpd = gpd;
                    // The save takes a supplier, and the lambda needs an effectively final
                    // variable, so gpd, which may have been reassigned above, is copied into
                    // finalGpd.
                    MAIN.dataGamePlayerManager.save(() -> finalGpd);
                });
    }

    /**
     * 获取某一个游戏的所有玩家数据
     *
     * @param gameName 获取游戏数据 example: sw
     * @return 返回 {@link AbstractDataGamePlayerPojo} 的列表
     */
    public static List<AbstractDataGamePlayerPojo> getGameDates(String gameName) {
        // Players with no entry for the game are dropped; the lookup key is the lower-cased game
        // name.
        return MAIN.dataGamePlayerManager.getDataList().stream()
                .map(gamePojo -> gamePojo.getGames().get(gameName.toLowerCase()))
                .filter(Objects::nonNull)
                .toList();
    }


    /**
     * 获取某一个游戏的所有玩家数据
     *
     * @param gameName 获取游戏数据 example: sw
     * @return Map<String, AbstractDataGamePlayerPojo> 返回与 {@link AbstractDataGamePlayerPojo} 的 map
     */
    public static HashMap<String, AbstractDataGamePlayerPojo> getAllGamesData(String gameName) {
        // Unlike getGameDates, every stored player is kept, with a null value when that player has
        // no data for the game; a later record with the same player name overwrites an earlier
        // one.
        HashMap<String, AbstractDataGamePlayerPojo> map = new HashMap<>();

        MAIN.dataGamePlayerManager.getDataList().forEach(gamePojo -> {
            map.put(gamePojo.getPlayerName(), gamePojo.getGameData(gameName));
        });

        return map;
    }

    /**
     * 通过game获取玩家集合，然后排序玩家的key    <p>
     * 例如：sortGameData("sw","bedBreaks",1)
     *
     * @param gameName gameName
     * @param key      排序的key
     * @param max      排序多少位,单位个数, 例如 1 代表 1 位
     * @return 格式化后的排行榜行
     */
    public static List<String> sortGameData(String gameName, String key, int max) {
        ArrayList<String> list = new ArrayList<>();

        // The BiMap lets each sorted data object be mapped back to its player name; the nonNull
        // filter removes players without data for this game.
        BiMap<String, AbstractDataGamePlayerPojo> allGamesData = new BiMap<>(getAllGamesData(gameName));

        List<AbstractDataGamePlayerPojo> sortList =
                allGamesData
                        .values().stream()
                        .filter(Objects::nonNull)
                        .sorted(Comparator.comparingInt((AbstractDataGamePlayerPojo p) -> p.get(key)).reversed()).limit(max).toList();
        // For max of zero or more this yields exactly max lines. Ranks without a player show
        // Unknown with a score of 0, and ranks beyond MyUtils.colors fall back to gray; max 5 with
        // 3 players gives 3 filled lines and 2 Unknown lines.
        for (int i = 0; i < max; i++) {
            String color = TextFormat.GRAY.toString();
            String name = "Unknown";
            int score = 0;
            String guildName = "";

            if (i < MyUtils.colors.length) {
                color = MyUtils.colors[i];
            }

            if (i < sortList.size()) {
                AbstractDataGamePlayerPojo pojo = sortList.get(i);
                name = allGamesData.getKey(pojo);
                score = pojo.get(key);
            }

            // Each line reads colour, #rank, name, guild and then the score after two spaces, for
            // example "#1 Steve  42" with its colour prefix.
            String format = StrUtil.format("{}#{} {}{}  {}", color, i + 1, name, guildName, score);
            list.add(format);
        }

        return list;
    }

    public static BaseAnimation getAnimation(Integer animationId) {
        // The id is an AnimationEnum ordinal; an unknown id gives null.
        if (animationId == null || animationId < 0 || animationId >= AnimationEnum.values().length) return null;
        return switch (AnimationEnum.values()[animationId]) {
            case LIGHTNING -> new LightningAnimation();
        };
    }

    public static void playAnimation(Player player, Location location, BaseAnimation animation) {
        // A null animation, which getAnimation returns for an unknown id, is ignored.
        if (animation == null) {
            return;
        }
        // The call returns at once, and the animation starts on a hutool global pool thread.
        ThreadUtil.execute(() -> animation.playAnimation(player, location));
    }
}
