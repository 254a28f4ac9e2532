package cn.minenia.api;

import cn.minenia.entity.pojo.AbstractDataGamePlayerPojo;
import cn.minenia.entity.pojo.DataGamePlayerPojo;

import java.util.HashMap;
import java.util.List;

/**
 * GameBase游戏数据API
 */
public class GbGameApi implements GbApi {
    private static final String SPLIT_STR = "";

    /**
     * 游戏结束并奖励玩家
     */
    public static String overGameReward(String name, Integer money, Integer exp, Integer maxMultiplier) {
        return null;
    }

    /**
     * 游戏结束并奖励玩家
     */
    public static String overGameReward(String name, Integer money, Integer exp) {
        // Callers that give no cap get 3600 as the upper bound on the reward multiplier.
        return overGameReward(name, money, exp, 3600);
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
        // Money and exp are both the score divided by 1000 with integer division, so a score of
        // 2500 gives 2 of each and any score below 1000 gives 0. A null gamePlayerPojo throws a
        // NullPointerException here, before the overload runs.
        saveAndReward(playerName, gameName, gamePlayerPojo, gamePlayerPojo.getScore() / 1000, gamePlayerPojo.getScore() / 1000, maxMultiplier);
    }

    /**
     * 更新游戏数据并奖励玩家
     *
     * @param playerName     要奖励的玩家昵称
     * @param gameName       游戏名
     * @param gamePlayerPojo 玩家该局游戏的结局数据
     * @param maxMultiplier  奖励乘数的上限
     */
    public static void saveAndReward(String playerName, String gameName, AbstractDataGamePlayerPojo gamePlayerPojo, Integer money, Integer exp, Integer maxMultiplier) {

    }

    /**
     * 根据 playerName 获取玩家本服数据
     */
    public static DataGamePlayerPojo getGamePlayer(String playerName) {

        return null;
    }

    /**
     * 保存本服数据游戏数据
     *
     * @param playerName 玩家的昵称
     * @param gameName   游戏名
     * @param newPojo    玩家的新游戏数据
     */
    public static void saveGameData(String playerName, String gameName, AbstractDataGamePlayerPojo newPojo) {

    }

    /**
     * 根据游戏名返回本服对应的游戏数据
     *
     * @param gameName 游戏名
     */
    public static List<AbstractDataGamePlayerPojo> getGameDates(String gameName) {

        return null;
    }

    /**
     * 根据游戏名返回本服对应的游戏数据
     *
     * @param gameName 游戏名
     */
    public static HashMap<String, AbstractDataGamePlayerPojo> getAllGamesData(String gameName) {

        return null;
    }

    // 将本服游戏数据按 key 排序，返回至多 max 个玩家名称
    public static List<String> sortGameData(String gameName, String key, int max) {

        return null;
    }
}
