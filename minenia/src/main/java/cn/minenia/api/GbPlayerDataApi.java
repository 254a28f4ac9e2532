/*
 * Static helpers that read and change a player's stored data: named integer variables such as
 * point, exp and grade, plus prefix, player rank, admin rank, particle and pet lists. Each call
 * fetches the record through MAIN.getPlayerData, or the future from getPlayerDataTimeOut, changes
 * its variable map or lists in place, then writes it back. Rank grants and removals always call
 * dataPlayerManager.save; other changes go through saveIfOffline. The counters add, sub, transfer,
 * addEmerald and addExp all build on look and set, so every numeric change passes through set's
 * storage and log line. CollectionType picks which list getBeans returns, and the use flag on each
 * bean marks the ones currently in effect.
 */
package cn.minenia.api;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.minenia.MineNiaMain;
import cn.minenia.entity.bean.DefaultBean;
import cn.minenia.entity.bean.ParticleBean;
import cn.minenia.entity.bean.PetBean;
import cn.minenia.entity.bean.PlayerRankBean;
import cn.minenia.entity.bean.PrefixBean;
import cn.minenia.entity.bean.RankBean;
import cn.minenia.entity.pojo.DataPlayerPojo;
import cn.minenia.entity.type.ChatColorType;
import cn.minenia.entity.type.RankType;
import cn.minenia.utils.MyUtils;
import cn.nukkit.Player;
import cn.nukkit.utils.TextFormat;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public class GbPlayerDataApi implements GbApi {

    /**
     * 检查Null并抛出异常
     */
    public static void check(Object... args) {
        // i counts the arguments already checked, so the message gives the zero-based position of
        // the first null; check(name, null) reports position 1.
        int i = 0;
        for (Object arg : args) {
            if (Objects.isNull(arg)) {
                throw new NullPointerException("错误: 找不到该参数！位置=" + i);
            }
            ++i;
        }
    }

    /**
     * Returns false only when the player has no data; otherwise it stores the absolute value, so
     * set(n, t, -5) keeps 5, and logs both the old value and the amount passed in.
     */
    public static boolean set(String name, String type, Integer amount) {
        check(name, type, amount);
        var b = MAIN.getPlayerData(name);
        if (b == null) {
            return false;
        }
        // A missing key counts as 0 for the old value in the log.
        Integer old = b.getVariables().getOrDefault(type, 0);
        b.getVariables().put(type, Math.abs(amount));
        // An online record is saved when its player quits; an offline one is a copy, saved here.
        saveIfOffline(b);
        final String[] s = {"玩家", name, "类型", type, "旧值", String.valueOf(old), "新值", String.valueOf(amount)};
        MineNiaMain.logger.info(String.join(" ", s));
        return true;
    }

    /**
     * Returns -1 both when the player has no data and when the key is absent, and callers such as
     * sub and transfer compare against it directly.
     */
    public static Integer look(String name, String type) {
        check(name, type);
        var b = MAIN.getPlayerData(name);
        if (b == null) {
            return -1;
        }
        return b.getVariables().getOrDefault(type, -1);
    }

    public static boolean add(String name, String type, Integer amount) {
        check(name, type, amount);
        // The sign of amount is dropped, so add always raises the value: a current 10 plus amount
        // -4 stores 14.
        return set(name, type, look(name, type) + Math.abs(amount));
    }

    public static boolean sub(String name, String type, Integer amount) {
        check(name, type, amount);
        final Integer look = look(name, type);
        // A value below 1, including the -1 that means no data, refuses the change instead of
        // going negative.
        if (look < 1) {
            return false;
        }
        // The result is clamped at zero: with 5 held and amount -8, abs gives 8 and max(0, -3)
        // stores 0.
        return set(name, type, Math.max(0, look - Math.abs(amount)));
    }

    public static boolean transfer(String from, String to, String type, Integer amount) {
        check(from, to, type, amount);
        // Nothing moves when the receiver has no data or the sender holds less than the amount.
        if (MAIN.getPlayerData(to) == null || look(from, type) < Math.abs(amount)) return false;
        // The sender is debited first and the receiver is credited only if that succeeds.
        if (!sub(from, type, amount)) return false;
        return add(to, type, amount);
    }

    public static boolean addEmerald(String name, Integer amount, Boolean record) {
        check(name, amount, record);
        final var pd = MAIN.getPlayerData(name);
        if (Objects.isNull(pd)) {
            return false;
        }
        // When record is true, the lifetime total under "point" also grows; a total of 10 plus
        // amount 5 stores 15. The absolute value is taken after the sum.
        if (record) {
            pd.getTotalVariables().put("point", Math.abs(pd.getTotalVariables().getOrDefault("point", 0) + amount));
            saveIfOffline(pd);
        }
        return add(name, "point", amount);
    }

    /**
     * After adding, the loop keeps levelling up while exp is at or above maxexp. Example: exp 90,
     * maxexp 100, grade 1, adding 30 gives 120, so grade becomes 2, exp 0 and maxexp 200; the
     * extra 20 is not carried over.
     */
    public static boolean addExp(String name, Integer amount) {
        check(name, amount);
        add(name, "exp", amount);
        while (look(name, "exp") >= look(name, "maxexp")) {
            Integer oldGrade = look(name, "grade");
            add(name, "grade", 1);
            set(name, "exp", 0);
            set(name, "maxexp", look(name, "grade") * 100);
            MAIN.sendMsg(name, "&a升级啦！&l&6[{}] &7--> &6[{}]", oldGrade, look(name, "grade"));
        }
        return true;
    }

    public static void addPrefix(String playerName, String prefix, Integer day, boolean check) {
        // The lookup runs asynchronously but join() makes the whole method block until it finishes
        // or the 3-second timeout fills in null.
        check(playerName, prefix, day, check);
        final var result = new AtomicReference<>("");
        // completeOnTimeout turns a slow lookup into null, which the else branch below reports as
        // a timeout message.
        CompletableFuture.supplyAsync(() -> MAIN.getPlayerData(playerName))
                .completeOnTimeout(null, 3, TimeUnit.SECONDS)
                .thenAccept(pd -> {
                    boolean finalCheck = check;
                    if (pd != null) {
                        // The new prefix has id -1, starts unused and expires after the given
                        // number of days as computed by MyUtils.getExpireDay.
                        final var prefixBean = new PrefixBean(-1, prefix, System.currentTimeMillis(), MyUtils.getExpireDay(day), false);
                        if (finalCheck) {
                            // With check set, the prefix is refused if one with the same clean
                            // name already exists, compared case-insensitively; without it
                            // duplicates are added.
                            finalCheck = pd.getPrefixes().stream().anyMatch(pb -> pb.getCleanName().equalsIgnoreCase(prefix));
                        }
                        if (!finalCheck) {
                            pd.getPrefixes().add(prefixBean);
                            saveIfOffline(pd);
                            result.set("&a你获得一个新的称号: {}");
                        } else {
                            result.set("&c你已拥有这个称号: {}");
                        }
                    } else {
                        result.set("&c超时！称号添加失败，请重新进入服务器再试");
                    }
                }).join();
        if (result.get() != null) {
            // Each stored message has a {} placeholder that is filled with the prefix text.
            MAIN.sendMsg(playerName, result.get(), prefix);
        }
    }

    public static boolean addVip(String name, Integer id, Integer day) {
        // Grants a player rank, not an admin rank, and reports true whatever addRank returned.
        check(id, day);
        addRank(name, id, day, false);
        return true;
    }

    public static DefaultBean getUsingPrefixBean(String name) {
        check(name);
        var pojo = MAIN.getPlayerData(name);
        if (pojo == null) {
            return null;
        }
        return pojo.getPrefixes().stream().filter(DefaultBean::getUse).findFirst().orElse(null);
    }

    public static String getUsingPrefix(String name) {
        DefaultBean b = getUsingPrefixBean(name);
        if (b == null) {
            return "";
        }
        // Appends the section sign and r, the reset code, so formatting from the prefix does not
        // spill into the text after it.
        return b.getName() + '§' + 'r';
    }

    public static DefaultBean getUsingPlayerRankBean(String playerName) {
        check(playerName);
        final var b = MAIN.getPlayerData(playerName);
        if (b == null) {
            return null;
        }
        return b.getPlayerRanks().stream().filter(DefaultBean::getUse).findFirst().orElse(null);
    }

    /**
     * @param playerName       player name
     * @param merge            if true, result = adminRank + playerRank
     * @param isAdmin          if true, result = only adminRank
     * @param showDefaultEmpty if true, show [default] when there's no rank
     * @return String
     */
    public static String getUsingRank(String playerName, boolean merge, boolean isAdmin, boolean showDefaultEmpty) {
        // Player rank id 0 counts as no rank, so only ids above 0 produce a tag. Both ids index
        // RankType.values() to pick the tag colour.
        DefaultBean pb = getUsingPlayerRankBean(playerName);
        DefaultBean rb = getUsingRankBean(playerName);
        String pbs = "";
        String rbs = "";
        if (pb != null && pb.getId() > 0) {
            String color = RankType.values()[pb.getId()].getDefaultColor();
            pbs = "&r&f[" + color + pb.getUpperName() + "&r&f]";
        } else if (showDefaultEmpty) {
            pbs = "&r&f[&7default&r&f]";
        }
        if (rb != null) {
            String color = RankType.values()[rb.getId()].getDefaultColor();
            rbs = "&r&f[" + color + rb.getUpperName() + "&r&f]";
        }
        // merge overrides isAdmin: with merge true the admin tag comes first, followed by the
        // player tag, and either may be empty.
        if (!merge) {
            if (isAdmin) {
                return TextFormat.colorize(rbs);
            }
            return TextFormat.colorize(pbs);
        }
        return TextFormat.colorize(rbs + pbs);
    }

    public static DefaultBean getUsingRankBean(String playerName) {
        check(playerName);
        // Like getUsingPlayerRankBean: no data (the console, a new player) means no rank.
        final var b = MAIN.getPlayerData(playerName);
        if (b == null) {
            return null;
        }
        return getBeans(b, CollectionType.ADMIN_RANK)
                .stream()
                .filter(DefaultBean::getUse)
                .findFirst().orElse(null);
    }

    /**
     * 添加Rank
     *
     * @param rankId Rank id
     * @param day    天数
     *               <p>
     *               #playerName   玩家名字
     * @param isAdmin It's admin rank ?
     */
    public static String addRank(String playerName, Integer rankId, Integer day, boolean isAdmin) {
        check(playerName, rankId, isAdmin);
        // The future from getPlayerDataTimeOut is joined, so the caller waits; the result is null
        // when no data arrived and "" otherwise.
        return MAIN.getPlayerDataTimeOut(playerName).thenApply(pd -> {
            if (pd == null) return null;
            DefaultBean rank = getRank(pd, rankId, isAdmin);
            // rankId is used directly as an index into RankType.values(), so it must be within the
            // enum's range.
            RankType rankType = RankType.values()[rankId];
            if (!isAdmin) {
                if (rank != null) {
                    // The new expiry counts from the rank's current expiry, not from now; a
                    // permanent rank (-1) stays permanent.
                    final long newDay = rank.getExpire() == -1 ? -1L : DateUtil.offsetDay(DateUtil.date(rank.getExpire()), day).getTime();
                    rank.setExpire(newDay);
                    MAIN.sendMsg(playerName, "§a已拥有这个Rank！已为你增加§b{}&a天", day);
                } else {
                    // A day of -1 gives a permanent rank; otherwise the expiry comes from
                    // MyUtils.getExpireDay.
                    final var newPlayerB = new PlayerRankBean(rankId, rankType.displayName,
                            DateUtil.date().getTime(), ((day == -1) ? -1L : MyUtils.getExpireDay(day).longValue()), false);
                    pd.getPlayerRanks().add(newPlayerB);
                    MAIN.sendMsg(playerName, "§a恭喜您！获得一个新的§cRank:§a {}", rankType.displayName);
                }
            } else {
                if (rank == null) {
                    // Admin ranks are always permanent, with expiry -1, and are never extended; a
                    // repeat grant only sends a message.
                    final var rb = new RankBean(rankId, rankType.displayName, DateUtil.date().getTime(), -1L, true);
                    pd.getRanks().add(rb);
                    MAIN.sendMsg(playerName, "§a恭喜您！获得一个新的§cRank:§a {}", rankType.displayName);
                } else {
                    MAIN.sendMsg(playerName, "§c啊哦！貌似已经拥有这个Admin Rank");
                }
            }
            // Since RankType came from values()[rankId], its ordinal equals rankId, so the granted
            // or extended rank becomes the one in use and every other rank in that list is
            // switched off.
            switchRank(pd, rankType.ordinal(), isAdmin);
            MAIN.dataPlayerManager.save(() -> pd);
            final String[] infos = {"玩家", playerName, "新增", "权限", rankType.name()};
            MineNiaMain.logger.info(String.join(" ", infos));
            return "";
        }).join();
    }

    public static String removeRank(String playerName, Integer rankId, boolean isAdmin) {
        check(playerName, rankId, isAdmin);
        CompletableFuture<DataPlayerPojo> pdto = MAIN.getPlayerDataTimeOut(playerName);
        return pdto.thenApply(pd -> {
            if (pd == null) {
                MineNiaMain.debugLog(StrUtil.format("超时！找不到玩家数据: {}", playerName));
                return null;
            }
            String info = "§c失败！不存在该Rank";
            // Chooses the admin list or the player list that removeIf edits below.
            final CopyOnWriteArrayList<? extends RankBean> rankList = isAdmin ? pd.getRanks() : pd.getPlayerRanks();
            // 选择性删除
            DefaultBean rank = getRank(playerName, rankId, isAdmin);
            if (rank != null) {
                rankList.removeIf(b -> b.equals(rank));
                info = StrUtil.format("§a成功！已移除玩家 {} Rank: {}", playerName, rank.getCleanName());
                MineNiaMain.debugLog(info);
                MAIN.sendMsg(playerName, "&c您的权限 {} 被移除", rank.getName());
                // After removal the list falls back to the bean with id 0; if none has id 0, every
                // rank in that list ends up unused.
                switchBeanById(playerName, pd, isAdmin ? CollectionType.ADMIN_RANK : CollectionType.PLAYER_RANK, 0);
                MAIN.dataPlayerManager.save(() -> pd);
                final String[] infos = {"玩家", playerName, "移除", "权限", rank.getName()};
                MineNiaMain.logger.info(String.join(" ", infos));
            }
            return info;
        }).join();
    }

    /**
     * 获取Ranks里的某个Rank
     */
    public static DefaultBean getRank(String playerName, Integer rankId, boolean isAdmin) {
        check(playerName, rankId, isAdmin);
        return getRank(MAIN.getPlayerData(playerName), rankId, isAdmin);
    }

    /**
     * Returns the first bean in the chosen list whose id equals rankId, or null when none match.
     */
    public static DefaultBean getRank(DataPlayerPojo pd, Integer rankId, boolean isAdmin) {
        return getBeans(pd, isAdmin ? CollectionType.ADMIN_RANK : CollectionType.PLAYER_RANK)
                .stream()
                .filter(b -> rankId.equals(b.getId()))
                .findFirst().orElse(null);
    }

    public static void switchRank(String name, Integer rankId, boolean isAdmin) {
        check(name, rankId);
        switchRank(Objects.requireNonNull(MAIN.getPlayerData(name)), rankId, isAdmin);
    }

    /**
     * Each bean's use flag is set to whether its id matches, so an id that matches nothing leaves
     * the whole list unused.
     */
    public static void switchRank(DataPlayerPojo pd, Integer rankId, boolean isAdmin) {
        if (isAdmin) {
            pd.getRanks().forEach(rb -> rb.setUse(rankId.equals(rb.getId())));
            return;
        }
        pd.getPlayerRanks().forEach(rb -> rb.setUse(rankId.equals(rb.getId())));
    }

    /**
     * The level is the sum of the two active rank ids, for example player rank 2 plus admin rank 3
     * gives 5; a missing rank adds 0.
     */
    public static Integer getRankLevel(String name) {
        check(name);
        int result = 0;
        final var prb = getUsingPlayerRankBean(name);
        final var rb = getUsingRankBean(name);
        if (prb != null) {
            result += prb.getId();
        }
        if (rb != null) {
            result += rb.getId();
        }
        return result;
    }

    public static void switchChatColor(Player p, Integer id) {
        check(p, id);
        final String name = p.getName();
        var pd = Objects.requireNonNull(MAIN.getPlayerData(name));
        // id indexes ChatColorType.values(), and the colour is applied only when the summed rank
        // level reaches that type's level.
        final ChatColorType cct = ChatColorType.values()[id];
        int rankLevel = getRankLevel(name);
        if (rankLevel >= cct.getLevel()) {
            pd.setChatType(id);
        } else {
            MAIN.sendMsg(p, "§c失败！当前Rank还不能使用 {} 字体", cct.getKey());
        }
    }

    /**
     * Each constant carries a display name; getCollectionType finds a constant by that name,
     * ignoring case, and returns null when nothing matches.
     */
    public enum CollectionType {
        PLAYER_RANK("玩家权限"),
        ADMIN_RANK("管理员权限"),
        PREFIX("称号"),
        PARTICLE("粒子"),
        PET("宠物"),
        ;
        private final String collectionName;

        CollectionType(String collectionName) {
            this.collectionName = collectionName;
        }

        public static CollectionType getCollectionType(String collectionName) {
            for (CollectionType type : values()) {
                if (collectionName.equalsIgnoreCase(type.getCollectionName())) {
                    return type;
                }
            }
            return null;
        }

        public String getCollectionName() {
            return collectionName;
        }
    }

    /**
     * PLAYER_RANK has no case of its own and falls to the default, "Rank".
     */
    public static String getBeanName(CollectionType typeId) {
        return switch (typeId) {
            case ADMIN_RANK -> "AdminRank";
            case PREFIX -> "称号";
            case PARTICLE -> "粒子";
            case PET -> "宠物";
            default -> "Rank";
        };
    }

    public static DefaultBean getUsingBean(DataPlayerPojo nowPd, CollectionType typeId) {
        check(nowPd, typeId);
        return getBeans(nowPd, typeId)
                .stream()
                .filter(DefaultBean::getUse)
                .findFirst()
                .orElse(null);
    }

    public static void switchBean(String playerName, CollectionType typeId, DefaultBean bean) {
        check(playerName, typeId);
        final String beanName = getBeanName(typeId);
        if (beanName == null) return;
        // bean must not be null because its equals drives the flag; exactly the beans equal to it
        // become used and all others are cleared.
        getBeans(MAIN.getPlayerData(playerName), typeId).forEach(b -> b.setUse(bean.equals(b)));
        MAIN.sendMsg(playerName, "&a成功！已切换{}为: {}", beanName, bean.getName());
    }

    public static void switchBeanById(String playerName, DataPlayerPojo nowPd, CollectionType typeId, Integer beanId) {
        check(playerName, typeId, beanId);
        final String beanName = getBeanName(typeId);
        if (beanName == null) return;
        // Every bean whose id matches gets its flag set and triggers its own success message; the
        // rest are cleared.
        getBeans(nowPd, typeId).forEach(b -> {
            b.setUse(b.getId().equals(beanId));
            if (b.getUse()) {
                MAIN.sendMsg(playerName, "&a成功！已切换{}为: {}", beanName, b.getName());
            }
        });
    }

    public static void checkExpire(Player p, DataPlayerPojo nowPd, CollectionType typeId) {
        check(p, typeId);
        final String beanName = getBeanName(typeId);
        if (beanName == null) return;
        // if isExpireTime: back true to remove
        getBeans(nowPd, typeId).removeIf(b -> {
            if (b.getExpire() == -1) return false;
            boolean expireTime = MyUtils.isExpireTime(DateUtil.date().getTime(), b.getExpire());
            if (expireTime) {
                MAIN.sendMsg(p, "&c您的 {} {}已到期", b.getUpperCleanName(), beanName);
            } else {
                final long diff = b.getExpire() - DateUtil.date().getTime();
                // 86,400,000 ms is one day, and integer division rounds down, so 7 days 23 hours
                // counts as 7 and still gets the warning below.
                final long day = diff / 86_400_000;
                if (day <= 7) {
                    MAIN.sendMsg(p, "&e您的 {} {}&e到期时间剩余:&a {}", b.getUpperName(), beanName,
                            MyUtils.formatExpireTime(DateUtil.date().getTime(), b.getExpire()));
                }
            }
            return expireTime;
        });
    }

    public static void addBean(String playerName, CollectionType type, Supplier<DefaultBean> supplier) {
        check(playerName, type, supplier);
        final var defaultBean = supplier.get();
        final var pd = MAIN.getPlayerData(playerName);
        // The supplier must return the subclass that matches type, otherwise the cast fails; the
        // player must also have data.
        switch (type) {
            case PARTICLE -> pd.getParticles().add((ParticleBean) defaultBean);
            case PREFIX -> pd.getPrefixes().add((PrefixBean) defaultBean);
            case PET -> pd.getPets().add((PetBean) defaultBean);
            case ADMIN_RANK -> pd.getRanks().add((RankBean) defaultBean);
            case PLAYER_RANK -> pd.getPlayerRanks().add((PlayerRankBean) defaultBean);
        }
        saveIfOffline(pd);
        MAIN.sendMsg(playerName, "&a你获得一个 {} {}！", type.getCollectionName(), getBeanName(type));
    }

    /**
     * Returns the record's own list rather than a copy, so forEach and removeIf in the callers
     * change the player data directly. Any type not listed, meaning PLAYER_RANK, returns the
     * player rank list.
     */
    public static CopyOnWriteArrayList<? extends DefaultBean> getBeans(DataPlayerPojo nowPd, CollectionType typeId) {
        check(nowPd, typeId);
        return switch (typeId) {
            case ADMIN_RANK -> nowPd.getRanks();
            case PREFIX -> nowPd.getPrefixes();
            case PARTICLE -> nowPd.getParticles();
            case PET -> nowPd.getPets();
            default -> nowPd.getPlayerRanks();
        };
    }

    /**
     * For a player who is not online, getPlayerData hands out a fresh copy on each call, so a
     * change to it lands only once it is saved.
     */
    private static void saveIfOffline(DataPlayerPojo pd) {
        if (MAIN.players.stream().noneMatch(online -> online == pd)) MAIN.dataPlayerManager.save(() -> pd);
    }

    public static boolean getMusicStat(Player player) {
        // Blocks the calling thread until the lookup completes; no data gives the default, on.
        DataPlayerPojo dpp = MAIN.getPlayerDataTimeOut(player.getName()).join();
        // No data gives the default, music on.
        return dpp == null || dpp.isLobbyMusic();
    }

    public static String getGradeColor(int grade) {
        // Grades 0 to 10, 11 to 30, 31 to 60 and 61 to 99 each get a fixed colour code; grade 45,
        // for example, gets "&b&l". A negative grade or one above 99 gets the colour from
        // MyUtils.getRandomColorString seeded with the grade text.
        if (grade >= 0 && grade <= 10) {
            return "&7";
        } else if (grade > 10 && grade <= 30) {
            return "&6";
        } else if (grade > 30 && grade <= 60) {
            return "&b&l";
        } else if (grade > 60 && grade <= 99) {
            return "&e&l";
        }
        return MyUtils.getRandomColorString(String.valueOf(grade));
    }

    public static String getFormatGrade(DataPlayerPojo dp) {
        // The "grade" key must be present, since a missing one yields null, which fails when
        // unboxed for getGradeColor.
        Integer grade = dp.getVariables().get("grade");
        String gradeColor = getGradeColor(grade);
        // Grade 12 formats as "&7[&612&r&7]" before colorize turns the codes into formatting.
        return TextFormat.colorize(StrUtil.format("&7[{}{}&r&7]", gradeColor, grade));
    }

    public static String getUsingRankName(Player player, int type) {
        // This overload looks up data by the player's UUID string, not by name.
        return getUsingRankName(
                MineNiaMain.getInstance().getPlayerData(player.getUniqueId().toString()),
                type
        );
    }

    /**
     * @param dp   player data
     * @param type type (0 / 1 / 2 / 3)
     * @return String
     */
    public static String getUsingRankName(DataPlayerPojo dp, int type) {
        DefaultBean playerRank = getUsingBean(dp, CollectionType.PLAYER_RANK);
        DefaultBean adminRank = getUsingBean(dp, CollectionType.ADMIN_RANK);
        String playerRankS = "";
        String adminRankS = "";
        // The instanceof patterns also cover a null bean, and player rank id 0 shows no tag.
        if (playerRank instanceof PlayerRankBean prb) {
            if (prb.getId() > 0) {
                playerRankS = "&7[" + prb.getUpperNameAndColor() + "&7]";
            }
        }
        if (adminRank instanceof RankBean rb) {
            adminRankS = "&7[" + rb.getUpperNameAndColor() + "&7]";
        }
        // Type 0 puts the admin tag first, 1 puts the player tag first, 2 gives only the admin tag
        // and 3 only the player tag; any other value returns "unknown".
        return switch (type) {
            case 0:
                yield TextFormat.colorize(adminRankS + playerRankS);
            case 1:
                yield TextFormat.colorize(playerRankS + adminRankS);
            case 2:
                yield TextFormat.colorize(adminRankS);
            case 3:
                yield TextFormat.colorize(playerRankS);
            default:
                yield "unknown";
        };
    }
}
