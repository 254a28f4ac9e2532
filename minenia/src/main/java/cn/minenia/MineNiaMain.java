/*
 * Main class of a Nukkit server plugin, holding the startup and shutdown logic and shared lookup
 * helpers. onLoad requires and loads wcpelib.jar and attaches a dated log file. onEnable then
 * creates folders, copies the bundled YAML files, loads the configs and sets up the four data
 * managers. After that it registers commands, prepares the lobby, spawns leaderboards and a sheep,
 * starts periodic server-info uploads and registers listeners. onDisable stops the thread pools
 * and records a CLOSED status. The static instance and Config fields are shared with other classes
 * and stay null until onLoad and onEnable have run. Player lookups search the in-memory players
 * list first and fall back to the full list from dataPlayerManager.
 */
package cn.minenia;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Opt;
import cn.hutool.core.thread.GlobalThreadPool;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;
import cn.minenia.api.GbFuckHackclient;
import cn.minenia.api.GbLangApi;
import cn.minenia.api.GbServerApi;
import cn.minenia.api.floatingText.FloatingTextApi;
import cn.minenia.commands.admin;
import cn.minenia.commands.buy;
import cn.minenia.commands.callBack;
import cn.minenia.commands.collection;
import cn.minenia.commands.ft;
import cn.minenia.commands.games;
import cn.minenia.commands.lobbies;
import cn.minenia.commands.players;
import cn.minenia.commands.prefix;
import cn.minenia.commands.report;
import cn.minenia.commands.selfhelp;
import cn.minenia.commands.tpos;
import cn.minenia.data.DataGamePlayerManager;
import cn.minenia.data.DataPlayerManager;
import cn.minenia.data.DataReportManager;
import cn.minenia.data.DataServerManager;
import cn.minenia.entity.MrSheep;
import cn.minenia.entity.pojo.DataPlayerPojo;
import cn.minenia.entity.pojo.ServerInfoPojo;
import cn.minenia.menu.GbLobbyMenu;
import cn.minenia.oldData.TransferOldDataApi;
import cn.minenia.utils.MyLogger;
import cn.nukkit.Player;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;
import cn.nukkit.entity.Entity;
import cn.nukkit.level.GameRule;
import cn.nukkit.level.Position;
import cn.nukkit.network.protocol.TextPacket;
import cn.nukkit.plugin.PluginBase;
import cn.nukkit.scheduler.Task;
import cn.nukkit.utils.Config;
import cn.nukkit.utils.TextFormat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import dradelix.DradeLixSend;

public class MineNiaMain extends PluginBase {
    /**
     * Set only in onLoad, and only the first time, so debugLog and other static callers must not
     * run before the plugin has been loaded.
     */
    public static MineNiaMain instance = null;

    public static MineNiaMain getInstance() {
        return instance;
    }

    /*
    -------------
    |   CONFIG  |
    -------------
     */
    public static Boolean DEBUG = false;
    /**
     * The static configs are null until onEnable assigns them, so anything reading them must run
     * after enabling.
     */
    public static Config config;
    public static Config gameConfig;
    private Config floatingTextConfig;
    public static Config cmdConfig;

    /**
     * With DEBUG left false, messages sent through this overload are dropped; callers that must
     * always log pass true explicitly, as the upload notice in onEnable does.
     */
    public static void debugLog(String message) {
        debugLog(message, DEBUG);
    }

    /**
     * Logs through the plugin's own logger at warning level, not through the static
     * java.util.logging logger below.
     */
    public static void debugLog(String message, boolean debug) {
        if (debug) getInstance().getLogger().warning(message);
    }

    /*
    --------
    |  APIs |
    --------
     */
    public DataPlayerManager dataPlayerManager = new DataPlayerManager();
    public DataGamePlayerManager dataGamePlayerManager = new DataGamePlayerManager();
    public DataServerManager dataServerManager = new DataServerManager();
    public DataReportManager dataReportManager = new DataReportManager();
    /**
     * Stays null until onEnable builds it from the transfer_enable flag.
     */
    public TransferOldDataApi transferOldDataApi = null;

    /*
    --------------------------
    |  Variable declarations |
    --------------------------
     */
    /**
     * 记录所有已注册登录的玩家
     */
    public CopyOnWriteArrayList<DataPlayerPojo> players = new CopyOnWriteArrayList<>();

    /**
     * Runs the periodic server-info upload with 100 core threads; onDisable shuts it down.
     */
    public ScheduledThreadPoolExecutor stp = new ScheduledThreadPoolExecutor(100);
    /**
     * onLoad gives this logger a file handler, so records sent to it also land in logs/<today>.log
     * under the data folder.
     */
    public static Logger logger = Logger.getLogger("MineNia");
    public static GbFuckHackclient hackclient = new GbFuckHackclient();
    /**
     * Works as a FIFO queue: the repeating task in onEnable removes only the oldest entry every
     * 100 ticks (5 seconds at the standard 20 ticks per second), so three entries added together
     * are all gone after 300 ticks.
     */
    public static LinkedList<String> joinServerCd = new LinkedList<>();
    /**
     * Built in onEnable, once config.yml has been read.
     */
    public DradeLixSend dradeLixSend;
    /**
     * Loading wcpelib.jar here makes it available before this plugin enables; if the jar is absent
     * the thrown exception stops this plugin from loading.
     */
    @Override
    public void onLoad() {
        if (instance == null) instance = this;
        File targetPlugin = new File(getServer().getPluginPath(), "wcpelib.jar");
        if (targetPlugin.exists()) {
            getServer().getPluginManager().loadPlugin(targetPlugin);
            try {
                //创建日志文件; onEnable, which makes the other folders, runs later
                new File(getDataFolder(), "logs").mkdirs();
                // The file name comes from DateUtil.today(), so each day gets its own file; this
                // FileHandler constructor does not append, so a restart on the same day starts
                // that file over. An IOException is swallowed, leaving the logger without a file.
                FileHandler fileHandler = new FileHandler(getDataFolder() + "/logs/" + DateUtil.today() + ".log");
                fileHandler.setFormatter(new MyLogger.CustomLogFormatter());
                logger.addHandler(fileHandler);
                logger.setLevel(Level.INFO);
            } catch (IOException ignored) {
            }
        } else {
            throw new NullPointerException("出现依赖！没有找到插件: wcpelib.jar");
        }
    }

    /**
     * Order matters: config must be loaded before initManagers, initLobby, spawnFloatingText and
     * the transfer setup read it. The managers are initialised before the leaderboards are built
     * from their data.
     */
    @Override
    public void onEnable() {
        //初始化基础所需文件夹
        if (getDataFolder().mkdirs()) debugLog("created folder");
        if (new File(getDataFolder(), "transfer").mkdirs()) debugLog("created transfer folder");
        if (new File(getDataFolder(), "logs").mkdirs()) debugLog("created logs folder");
        if (new File(getDataFolder(), "shops").mkdirs()) debugLog("created shops folder");
        if (new File(getDataFolder(), "lang").mkdirs()) debugLog("created lang folder");
        //保存Config
        saveResource("config.yml", false);
        // Language files are copied with replace set to true, so edits to them are overwritten on
        // every enable, while config.yml and shop.yml are copied only when missing.
        saveResource("baselang.yml", "lang/baselang.yml", true);
        saveResource("chs.yml", "lang/chs.yml", true);
        saveResource("cht.yml", "lang/cht.yml", true);
        saveResource("eng.yml", "lang/eng.yml", true);
        config = new Config(getDataFolder() + "/config.yml", Config.YAML);
        // gameConfig.yml and floatingTextConfig.yml are not shipped resources; Config opens them
        // as given, even when they do not exist yet.
        gameConfig = new Config(getDataFolder() + "/gameConfig.yml", Config.YAML);
        floatingTextConfig = new Config(getDataFolder() + "/floatingTextConfig.yml", Config.YAML);
        /*
            自定义指令
         */
        saveResource("shop.yml", false);
        cmdConfig = new Config(getDataFolder() + "/shop.yml", Config.YAML);
        //初始化数据处理器
        initManagers();
        //注册命令
        initCommands();
        //初始化大厅
        initLobby();
        //生成大厅排行榜悬浮字
        spawnFloatingText();
        //在大厅添加一只羊
        spawnMrSheep();
        //旧数据转移
        transferOldDataApi = new TransferOldDataApi(config.getBoolean("transfer_enable"));
        //添加基于配置文件的悬浮字
        FloatingTextApi.spawnFromConfig(gameConfig);
        //数据上传服务初始化
        if (config.getBoolean("server_info_enabled")) {
            //定时上传本服信息
            ThreadUtil.schedule(stp, () -> {
                // The pojo is rebuilt on each run so the online player count is current at upload
                // time. The task starts at once and repeats every server_info_upload_time seconds;
                // the final false selects Hutool's fixed-delay mode.
                var serverPo = new ServerInfoPojo(
                        config.getString("server_info_master_title"),
                        config.getString("server_info_title"),
                        getServer().getOnlinePlayers().values().size(),
                        getServer().getMaxPlayers(),
                        config.getString("server_address"),
                        config.getInt("server_port"),
                        config.getString("server_id"));
                serverPo.setImageType(config.getString("server_info_type"));
                serverPo.setImagePath(config.getString("server_info_path"));
                serverPo.setServerStatus(ServerInfoPojo.ServerStatus.ONLINE);
                // is_lobby_server decides whether this server reports as LOBBY or GAME.
                serverPo.setServerType(config.getBoolean("is_lobby_server") ? ServerInfoPojo.ServerType.LOBBY : ServerInfoPojo.ServerType.GAME);
                dataServerManager.save(() -> serverPo);
            }, 0, config.getInt("server_info_upload_time"), TimeUnit.SECONDS, false);
            debugLog(StrUtil.format("已开启服务器数据上传! serverId: {}", config.getString("server_id")), true);
        }
        //事件注册
        getServer().getPluginManager().registerEvents(new MineNiaEvent(this), this);
        getServer().getPluginManager().registerEvents(new GbLangApi(), this);
        getServer().getPluginManager().registerEvents(new GbLobbyMenu(), this);
        // Keeping a reference to the registered listener lets onDisable call sendServerPo on that
        // same instance.
        getServer().getPluginManager().registerEvents(dradeLixSend = new DradeLixSend(), this);
        getServer().getPluginManager().registerEvents(hackclient, this);

        // Period is 100 ticks; at most one cooldown entry is dropped per run.
        getServer().getScheduler().scheduleRepeatingTask(new Task() {
            @Override
            public void onRun(int i) {
                //定时清空加入比赛cd记录
                if (!joinServerCd.isEmpty()) joinServerCd.removeFirst();
            }
        },100);
    }

    /**
     * The sheep goes to the block centre one block above the fixed spot, at 85.5, 74, 46.5. If
     * that chunk is not loaded at enable time it is skipped silently. Unlike the leaderboards,
     * this does not check is_lobby_server.
     */
    private void spawnMrSheep() {
        Position pos = new Position(85, 73, 46, getServer().getDefaultLevel());
        if (!getServer().getDefaultLevel().isChunkLoaded(pos.getChunkX(), pos.getChunkZ()))
            return;
        MrSheep mrSheep = new MrSheep(pos.getChunk(), Entity.getDefaultNBT(pos.add(0.5, 1, 0.5)));
        mrSheep.spawnToAll();
    }

    /**
     * Changes the default level's weather only on servers flagged as lobbies.
     */
    private void initLobby() {
        if (config.getBoolean("is_lobby_server")) {
            //关雨
            cn.nukkit.level.Level level = getServer().getDefaultLevel();
            level.setRaining(false);//关雨
            level.setThundering(false);//关雷雨
            // A rain or thunder time of 0 would turn the weather back on at the next tick, so the
            // weather cycle is stopped instead.
            level.getGameRules().setGameRule(GameRule.DO_WEATHER_CYCLE, false);//关雨缓存
        }
    }

    /**
     * Builds three boards at one x and height, spaced along z at 31.5, 27.5 and 21.5. Each one's
     * lines come from GbServerApi.sortAndReturn for grade, money or point at the moment this runs.
     */
    private void spawnFloatingText() {
        if (!config.getBoolean("is_lobby_server")) return;
        cn.nukkit.level.Level level = getServer().getDefaultLevel();
        FloatingTextApi.spawn(new Position(96.5, 77.5, 31.5, level), TextFormat.colorize("&l&e全服等级榜单"), "", GbServerApi.sortAndReturn("grade").toArray(new String[0]));
        FloatingTextApi.spawn(new Position(96.5, 77.5, 27.5, level), TextFormat.colorize("&l&e全服像素币榜单"), "", GbServerApi.sortAndReturn("money").toArray(new String[0]));
        FloatingTextApi.spawn(new Position(96.5, 77.5, 21.5, level), TextFormat.colorize("&l&e全服绿宝石榜单"), "", GbServerApi.sortAndReturn("point").toArray(new String[0]));
    }

    public void initManagers() {
        // One database number, defaulting to 0 when redis_database is missing, is shared by all
        // four managers.
        int redisDatabase = config.getInt("redis_database", 0);
        dataPlayerManager.init(redisDatabase);
        dataGamePlayerManager.init(redisDatabase);
        dataServerManager.init(redisDatabase);
        dataReportManager.init(redisDatabase);
    }

    @Override
    public void onDisable() {
        // shutdown cancels further periodic uploads but does not wait for one already running;
        // GlobalThreadPool.shutdown(false) likewise uses a normal shutdown rather than an
        // immediate one.
        stp.shutdown();
        GlobalThreadPool.shutdown(false);
        // The CLOSED record is written whether or not server_info_enabled is set, using the same
        // fields as the periodic upload.
        var serverPo = new ServerInfoPojo(
                config.getString("server_info_master_title"),
                config.getString("server_info_title"),
                getServer().getOnlinePlayers().values().size(),
                getServer().getMaxPlayers(),
                config.getString("server_address"),
                config.getInt("server_port"),
                config.getString("server_id"));
        serverPo.setImageType(config.getString("server_info_type"));
        serverPo.setImagePath(config.getString("server_info_path"));
        serverPo.setServerStatus(ServerInfoPojo.ServerStatus.CLOSED);
        serverPo.setServerType(config.getBoolean("is_lobby_server") ? ServerInfoPojo.ServerType.LOBBY : ServerInfoPojo.ServerType.GAME);
        dataServerManager.save(() -> serverPo);
        //通知本服已关闭
        dradeLixSend.sendServerPo(true);
    }
    /**
     * All commands share the fallback prefix "fap", so each can also be typed as fap:<name> if
     * another plugin takes the plain name.
     */
    private void initCommands() {
        getServer().getCommandMap().register("fap", new prefix("prefix"));
        getServer().getCommandMap().register("fap", new callBack("callback"));
        getServer().getCommandMap().register("fap", new players("players"));
        getServer().getCommandMap().register("fap", new admin("admin"));
        getServer().getCommandMap().register("fap", new games("games"));
        getServer().getCommandMap().register("fap", new lobbies("lobbies"));
        getServer().getCommandMap().register("fap", new report("report"));
        getServer().getCommandMap().register("fap", new ft("ft"));
        getServer().getCommandMap().register("fap", new selfhelp("selfhelp"));
        getServer().getCommandMap().register("fap", new collection("collection"));
        getServer().getCommandMap().register("fap", new buy("buy"));
        getServer().getCommandMap().register("fap", new tpos("tpos"));
    }

    /**
     * 通过多线程获取用户数据 防卡服
     *
     * @param other 用户名或UUID
     * @return {@link CompletableFuture}<{@link DataPlayerPojo}>
     */
    public CompletableFuture<DataPlayerPojo> getPlayerDataTimeOut(String other) {
        // Runs on the common ForkJoinPool and resolves to null after 3 seconds if the lookup has
        // not finished. Null also means the player was not found, so callers cannot tell a timeout
        // from a miss.
        return CompletableFuture.supplyAsync(() -> getPlayerData(other)).completeOnTimeout(null, 3, TimeUnit.SECONDS);
    }

    /**
     * id must be non-null, since the cache filter calls id.equals. A miss in the cache triggers a
     * scan of the whole list from dataPlayerManager, and null is returned when that list is null,
     * empty or has no match.
     */
    public DataPlayerPojo getPlayerDataFromId(Long id) {
        //最有可能是现在在线的玩家 所以先遍历缓存
        DataPlayerPojo locPd = players.stream().filter(pd -> id.equals(pd.getAccountManager().getId())).findFirst().orElse(null);
        if (locPd == null) {
            //如果缓存没有则查询数据库
            var dataListFromMysql = dataPlayerManager.getDataList();
            if (dataListFromMysql == null || dataListFromMysql.isEmpty()) return null; //如果还找不到就返回空
            locPd = dataListFromMysql.stream().filter(pd -> pd.getAccountManager().getId().equals(id)).findFirst().orElse(null);
        }
        return locPd;
    }

    /**
     * The argument is compared case-insensitively against both UUID and name. findFirst on a
     * parallel stream still returns the first match in list order, so if one entry's name equals
     * another's UUID text, the earlier entry wins.
     */
    public DataPlayerPojo getPlayerData(String other) {
        //最有可能是现在在线的玩家 所以先遍历缓存
        DataPlayerPojo locPd = players.parallelStream().filter(dp -> {
            boolean key = dp.getAccountManager().getUuid().equalsIgnoreCase(other);
            if (!key) {
                key = dp.getName().equalsIgnoreCase(other);
            }
            return  key;
        }).findFirst().orElse(null);

        if (locPd == null) {
            //如果缓存没有则查询数据库
            var list = dataPlayerManager.getDataList();
            if (list == null || list.isEmpty()) return null; //如果还找不到就返回空
            locPd = list.parallelStream().filter(dp -> {
                boolean key = dp.getAccountManager().getUuid().equalsIgnoreCase(other);
                if (!key) {
                    key = dp.getName().equalsIgnoreCase(other);
                }
                return  key;
            }).findFirst().orElse(null);
        }
        return locPd;
    }

    /**
     * Only the full stored list is searched here, with no cache step. When several accounts share
     * an address, the one earliest in list order is returned.
     */
    public DataPlayerPojo getPlayerDataFromIp(String address) {
        return dataPlayerManager.getDataList().parallelStream().filter(dp -> address.equalsIgnoreCase(dp.getAccountManager().getIp())).findFirst().orElse(null);
    }

    /**
     * 一个快捷的信息发送器
     *
     * @param player {@link Player}
     * @param msg    消息
     * @param args   消息参数
     */
    public void sendMsg(Player[] player, String msg, Object... args) {
        // Every player in the array gets the same message and arguments.
        for (Player p : player) {
            sendMsg(p, msg, args);
        }
    }

    /**
     * 一个快捷的信息发送器
     *
     * @param pn   对方
     * @param msg  消息
     * @param args 消息参数
     */
    public void sendMsg(String pn, String msg, Object... args) {
        // If the name resolves to no online player, nothing is sent.
        Opt<Player> playerOpt = Opt.ofNullable(getServer().getPlayer(pn));
        playerOpt.ifPresent(p -> sendMsg(p, msg, args));
    }

    /**
     * 一个快捷的信息发送器
     *
     * @param p    {@link Player}
     * @param msg  消息
     * @param args 消息参数
     */
    public void sendMsg(Player p, String msg, Object... args) {
        // Colour codes in msg are converted before sending, and args travel in the packet's params
        // instead of being formatted into the text here.
        final GbLangApi.GbTextPacket textPacket = new GbLangApi.GbTextPacket();
        textPacket.type = TextPacket.TYPE_RAW;
        textPacket.message = TextFormat.colorize(msg);
        textPacket.params = args;
        p.dataPacket(textPacket);
    }

    public List<String> getLanguagesFile() {
        File[] langs = new File(getDataFolder(), "lang").listFiles();
        if (langs == null) return new ArrayList<>();
        // File names lose their .yml suffix and baselang is left out, so chs.yml, eng.yml and
        // baselang.yml give chs and eng. With no lang folder an empty list is returned.
        return Arrays.stream(langs).map(f -> StrUtil.removeSuffix(f.getName(), ".yml")).filter(fn -> !"baselang".equalsIgnoreCase(fn)).toList();
    }

    public List<String> getLobbyInfoTypes(){
        // Builds a new mutable list on each call with the four lobby-info display modes.
        return CollUtil.newArrayList("计分板", "底部", "bossbar","关闭");
    }

    /**
     * 判断目前所在的地图是否允许显示大厅信息
     *
     * @param player 玩家
     * @return boolean
     */
    public boolean isInLobby(Player player) {
        // Driven by the lobby_info_enabled list of level folder names in config.yml.
        return isInList(player, config.getStringList("lobby_info_enabled"));
    }

    /**
     * 判断目前所在的地图是否允许使用大厅聊天
     *
     * @param player 玩家
     * @return boolean
     */
    public boolean isInChatLobby(Player player) {
        // Driven by the chat_enabled list of level folder names in config.yml.
        return isInList(player, config.getStringList("chat_enabled"));
    }

    public boolean isInList(Player player, List<String> otherList) {
        // Matching is exact and case-sensitive against the player's current level folder name.
        return otherList.stream().anyMatch(ln -> player.level.getFolderName().equals(ln));
    }



    private final String[] labels = new String[]{"eco", "admin", "rank", "ft", "info"};


    /**
     * Comparison ignores case, so "ADMIN" and "Eco" both return true.
     */
    public boolean isOpLabel(String label) {
        return Arrays.stream(labels).anyMatch(label::equalsIgnoreCase);
    }


    /**
     * 命令分发
     *
     * @param sender  {@link CommandSender}
     * @param command {@link Command}
     * @param label   {@link String}
     * @param args    {@link String}
     * @return boolean
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only the sender, label and arguments are passed on; the Command object itself is not
        // used.
        return MineNiaCmd.dispatchCommand(sender, label, args);
    }

}
