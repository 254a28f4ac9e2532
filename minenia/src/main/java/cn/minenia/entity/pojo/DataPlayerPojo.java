/*
 * Holds one player's whole profile: currencies, collectibles, moderation state, settings and
 * account info. As a Runnable it also draws the lobby info panel. The display methods read the
 * prefix and rank in use through GbPlayerDataApi and share getDisplayName, so a nickname replaces
 * the name everywhere. run checks that the player is online, is still this exact instance in
 * main.players and is in the lobby, then draws the chosen lobby info type. bossBarId carries a
 * created boss bar from one run to the next.
 */
package cn.minenia.entity.pojo;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.minenia.MineNiaMain;
import cn.minenia.api.GbPlayerDataApi;
import cn.minenia.api.GbServerApi;
import cn.minenia.entity.bean.DefaultBean;
import cn.minenia.entity.bean.ParticleBean;
import cn.minenia.entity.bean.PetBean;
import cn.minenia.entity.bean.PlayerRankBean;
import cn.minenia.entity.bean.PrefixBean;
import cn.minenia.entity.bean.RankBean;
import cn.minenia.scores.ScoreboardAPI;
import cn.nukkit.Player;
import cn.nukkit.Server;
import cn.nukkit.utils.TextFormat;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 玩家的全部数据，以JSON保存；同时作为大厅信息显示任务每秒运行
 */
@Data
public class DataPlayerPojo implements Runnable {
    private String name;
    /**
     * Each new profile builds its own AccountManager, which draws a fresh id.
     */
    private AccountManager accountManager = new AccountManager();
    /**
     * 当前数值: money 像素币, point 绿宝石, grade 等级, exp 经验, maxexp 升级所需经验
     */
    private LinkedHashMap<String, Integer> variables = newVariables();
    /**
     * 累计数值
     */
    private LinkedHashMap<String, Integer> totalVariables = newVariables();
    /**
     * Copy-on-write lists let readers iterate the collectibles while other threads add to them,
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<PrefixBean> prefixes = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<RankBean> ranks = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<PlayerRankBean> playerRanks = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ParticleBean> particles = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<PetBean> pets = new CopyOnWriteArrayList<>();
    /**
     * 禁言到期时间 (毫秒)
     */
    private long noChatTime = 0;
    /**
     * 封禁到期时间 (毫秒)
     */
    private long banTime = 0;
    private String banReason = "";
    private List<String> banReasonList = new ArrayList<>();
    private BanEntry banEntry;
    private int warningCount = 0;
    public int banCount = 0;
    public boolean isHack = false;
    /**
     * {@link cn.minenia.entity.type.ChatColorType} 的序号
     */
    private int chatType = 0;
    private boolean lobbyMusic = true;
    /**
     * {@link MineNiaMain#getLobbyInfoTypes()} 之一
     */
    private String lobbyInfoType = "计分板";
    /**
     * An empty value means no nickname, and getDisplayName then falls back to name.
     */
    private String nickName = "";
    /**
     * 旧数据是否已转移
     */
    private boolean transfer = false;
    /**
     * Stays -1 until run creates a boss bar. It is transient, so it is not written with the saved
     * JSON.
     */
    private transient long bossBarId = -1;

    public DataPlayerPojo(String name) {
        this.name = name;
    }

    /**
     * Builds a new map on each call, so variables and totalVariables never share one instance. A
     * new player starts at grade 1 and needs 100 exp.
     */
    private static LinkedHashMap<String, Integer> newVariables() {
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        map.put("money", 0);
        map.put("point", 0);
        map.put("grade", 1);
        map.put("exp", 0);
        map.put("maxexp", 100);
        return map;
    }

    public int getGrade() {
        // The 0 fallback applies only when the grade key is missing, which a map from newVariables
        // never is.
        return variables.getOrDefault("grade", 0);
    }

    private String getDisplayName() {
        // Both a null and an empty nickname fall back to the account name.
        return nickName == null || nickName.isEmpty() ? name : nickName;
    }

    private String getUsingPrefixName() {
        DefaultBean prefix = GbPlayerDataApi.getUsingBean(this, GbPlayerDataApi.CollectionType.PREFIX);
        // Returns an empty string when no prefix is in use, and callers test for this to hide or
        // replace the prefix.
        return prefix == null ? "" : prefix.getName();
    }

    private String getRankText() {
        String rank = GbPlayerDataApi.getUsingRankName(this, 0);
        // An empty rank name is shown as a gray "default".
        return rank.isEmpty() ? "&7default" : rank;
    }

    /**
     * 玩家数据概览
     */
    public String getInfo() {
        String prefix = getUsingPrefixName();
        // Lines are joined with a newline plus &r, so each line starts with formatting reset
        // before colorize converts the & codes.
        return TextFormat.colorize(String.join("\n&r", CollUtil.newArrayList(
                "FAPID: &e" + accountManager.getId(),
                "玩家: &e" + name,
                "等级: " + GbPlayerDataApi.getFormatGrade(this),
                "经验: &e" + variables.get("exp") + "/" + variables.get("maxexp"),
                "像素币: &6" + variables.get("money"),
                "绿宝石: &a" + variables.get("point"),
                "Rank: " + getRankText(),
                "称号: " + (prefix.isEmpty() ? "&7无" : prefix)
        )));
    }

    /**
     * 聊天格式，{message} 处填入消息
     */
    public String chatFormat() {
        String prefix = getUsingPrefixName();
        List<String> parts = CollUtil.newArrayList(GbPlayerDataApi.getFormatGrade(this),
                GbPlayerDataApi.getUsingRankName(this, 0),
                prefix.isEmpty() ? "" : "&7[" + prefix + "&r&7]",
                "&f" + getDisplayName() + "&7:");
        // Drops empty parts such as a missing rank or prefix so no double spaces appear. For
        // example, with no rank, no prefix and nickname Bob the result is the grade, then
        // "&fBob&7:".
        parts.removeIf(String::isEmpty);
        // The {message} placeholder stays outside colorize and is left for the caller to replace.
        return TextFormat.colorize(String.join(" ", parts)) + " {message}";
    }

    /**
     * 按Rank与Nick更新在线玩家的NameTag
     */
    public void updateNameTagFormat() {
        Player player = Server.getInstance().getPlayerExact(name);
        // Offline players are skipped.
        if (player == null) return;
        // When hideRankNameTag is set, the rank is dropped and only the display name is shown.
        String rank = accountManager.hideRankNameTag ? "" : GbPlayerDataApi.getUsingRankName(this, 0);
        // With a rank, the tag is the rank, a space, and then the name forced to white.
        player.setNameTag(rank.isEmpty() ? getDisplayName() : rank + " " + TextFormat.WHITE + getDisplayName());
    }

    private List<String> getLobbyInfo() {
        // Each line is colorized on its own, and the text from getFormatGrade is appended after
        // colorize, unchanged.
        return CollUtil.newArrayList(
                TextFormat.colorize("&7玩家: &f" + getDisplayName()),
                TextFormat.colorize("&7Rank: " + getRankText()),
                TextFormat.colorize("&7等级: ") + GbPlayerDataApi.getFormatGrade(this),
                TextFormat.colorize(StrUtil.format("&7经验: &e{}/{}", variables.get("exp"), variables.get("maxexp"))),
                TextFormat.colorize("&7像素币: &6" + variables.get("money")),
                TextFormat.colorize("&7绿宝石: &a" + variables.get("point")),
                TextFormat.colorize("&7服务器: &b" + GbServerApi.getPresentServerTitle())
        );
    }

    /**
     * 大厅信息显示，每秒运行一次；玩家离开后不再显示
     */
    @Override
    public void run() {
        try {
            MineNiaMain main = MineNiaMain.getInstance();
            Player player = Server.getInstance().getPlayerExact(name);
            // The identity check makes a profile object that is no longer the one held in
            // main.players stop drawing.
            if (player == null || !player.isOnline() || main.players.stream().noneMatch(pd -> pd == this)) return;
            // Outside the lobby nothing is drawn and nothing is cleared.
            if (!main.isInLobby(player)) return;
            // Switching away from bossbar removes the old bar. bossBarId keeps its value, but the
            // null lookup on a later bossbar run makes a new bar.
            if (!"bossbar".equals(lobbyInfoType) && player.getDummyBossBar(bossBarId) != null) {
                player.removeBossBar(bossBarId);
            }
            // "计分板" draws the sidebar and "底部" draws the bottom tip. Any unknown type falls to
            // default and shows nothing.
            switch (lobbyInfoType) {
                // ScoreboardAPI.show clears and resends the whole sidebar on every call.
                case "计分板" -> ScoreboardAPI.show(player, TextFormat.colorize("&l&eMineNia"), getLobbyInfo());
                case "底部" -> player.sendTip(String.join("\n", getLobbyInfo()));
                case "bossbar" -> {
                    // For the boss bar, all lines are merged into one string with gray separators.
                    String text = String.join(TextFormat.GRAY + " | ", getLobbyInfo());
                    // Creates the bar on the first run, or after it was removed, and stores its
                    // id. Otherwise it updates the existing bar's text at length 100.
                    if (player.getDummyBossBar(bossBarId) == null) {
                        bossBarId = player.createBossBar(text, 100);
                    } else {
                        player.updateBossBar(text, 100, bossBarId);
                    }
                }
                default -> {
                }
            }
        } catch (Exception e) {
            // Exceptions are printed instead of being thrown out of run.
            e.printStackTrace();
        }
    }

    /**
     * Account-level data. hideJoinMessage and hideRankNameTag are public, and updateNameTagFormat
     * reads hideRankNameTag directly.
     */
    @Data
    public static class AccountManager {
        /**
         * FAPID，每条新数据各不相同
         */
        private Long id = IdUtil.getSnowflake(1, 1).nextId();
        private String uuid = "";
        private String ip = "";
        private boolean firstLang = true;
        private String lang = "chs";
        private String password = "";
        public boolean hideJoinMessage = false;
        public boolean hideRankNameTag = false;
        private long loginTime;
        private long lastLoginTime;
        private String banTypeId = "";
    }

    /**
     * Moderation details, all stored as strings.
     */
    @Data
    @AllArgsConstructor
    public static class BanEntry {
        private String operator;
        private String serverTitle;
        private String time;
        private String type;

        @Override
        public String toString() {
            // Lays the four fields out one per line for display.
            return StrUtil.format("操作者: {}\n服务器: {}\n时间: {}\n类型: {}", operator, serverTitle, time, type);
        }
    }
}
