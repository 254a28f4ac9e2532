/*
 * Handles server events for the plugin, using the main instance for config, the list of online
 * player records, and messaging. On join, the player's record is loaded asynchronously. Four
 * separate callbacks on the same future then bind the account, apply rank effects, announce
 * pending reports, and set up lobby items. On quit, the matching records are saved and removed
 * from that list. The other handlers enforce chat mutes, bans, lobby chat formatting, and lobby
 * protections, and keep chunks that hold floating text loaded.
 */
package cn.minenia;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.TimeInterval;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.EnumUtil;
import cn.hutool.core.util.StrUtil;
import cn.minenia.api.GbPlayerDataApi;
import cn.minenia.api.GbServerApi;
import cn.minenia.api.floatingText.Floating;
import cn.minenia.entity.pojo.DataPlayerPojo;
import cn.minenia.entity.pojo.ReportPojo;
import cn.minenia.entity.type.LangCodeType;
import cn.minenia.menu.GbLobbyMenu;
import cn.minenia.scores.ScoreboardAPI;
import cn.minenia.utils.MyUtils;
import cn.nukkit.Player;
import cn.nukkit.Server;
import cn.nukkit.block.Block;
import cn.nukkit.entity.Entity;
import cn.nukkit.event.EventHandler;
import cn.nukkit.event.Listener;
import cn.nukkit.event.block.BlockBreakEvent;
import cn.nukkit.event.entity.EntityDamageEvent;
import cn.nukkit.event.entity.EntityLevelChangeEvent;
import cn.nukkit.event.inventory.InventoryTransactionEvent;
import cn.nukkit.event.level.ChunkUnloadEvent;
import cn.nukkit.event.player.PlayerChatEvent;
import cn.nukkit.event.player.PlayerJoinEvent;
import cn.nukkit.event.player.PlayerMoveEvent;
import cn.nukkit.event.player.PlayerQuitEvent;
import cn.nukkit.event.server.DataPacketReceiveEvent;
import cn.nukkit.event.server.DataPacketSendEvent;
import cn.nukkit.inventory.transaction.InventoryTransaction;
import cn.nukkit.network.protocol.DataPacket;
import cn.nukkit.network.protocol.ProtocolInfo;
import cn.nukkit.network.protocol.TextPacket;

import java.util.LinkedList;
import java.util.concurrent.CompletableFuture;

/**
 * 各种事件
 */
public class MineNiaEvent implements Listener {

    /**
     * The shared plugin instance that every handler reads its config and player data from.
     */
    private final MineNiaMain main;

    public MineNiaEvent(MineNiaMain main) {
        this.main = main;
    }

    /**
     * 当玩家进入或创建服务器执行
     * @param event -
     */
    @EventHandler
    void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        String name = p.getName();
        // 隐藏加入消息
        event.setJoinMessage("");
        // 加载数据到玩家对象中
        // A player with no stored data gets a fresh record under their name, which every callback
        // below receives.
        CompletableFuture<DataPlayerPojo> future = CompletableFuture.supplyAsync(() -> main.getPlayerData(name))
                .thenApply(dp -> dp == null ? new DataPlayerPojo(name) : dp);
        // The first callback stamps the account with the player's UUID and address before the
        // record joins the online list.
        future.whenComplete((dp, e) -> {
            if (e != null) {e.printStackTrace(); return;}
            dp.getAccountManager().setUuid(p.getUniqueId().toString());
            dp.getAccountManager().setIp(p.getAddress());
            // 加载数据到在线玩家集合
            main.players.add(dp);
            // A player who quit before the load finished was not in the list for onQuit to save.
            if (!p.isOnline()) {
                main.players.remove(dp);
                return;
            }
            if (main.getConfig().getBoolean("is_lobby_server")) {
                // 启动tip线程
                ThreadUtil.schedule(main.stp, dp, 0, 1000, false);
            }
            if (dp.getAccountManager().isFirstLang()) {
                // The client code is upper-cased to match the LangCodeType constant names; a code
                // with no constant gets ZH_CN, the record's default language.
                String clientLangCode = p.getLoginChainData().getLanguageCode().toUpperCase();
                String newLang = EnumUtil.fromString(LangCodeType.class, clientLangCode, LangCodeType.ZH_CN).getLangCode();
                // Clearing the flag makes the language match happen only once per record.
                dp.getAccountManager().setFirstLang(false);
                dp.getAccountManager().setLang(newLang);
                main.sendMsg(p, "&a已为您匹配最佳语言: {}\n&e如需重新设置语言请输入 &l/fap -> 我的设置 &r&e进行语言更改", newLang);
            }
        });
        future.whenComplete((dp, e) -> {
            if (e != null) {e.printStackTrace(); return;}
            // 修改昵称
            dp.updateNameTagFormat();
            MineNiaMain.debugLog(StrUtil.format("已同步玩家 {} 数据 ({})", name, dp.getAccountManager().getId()), true);
            if (!dp.isTransfer()) {
                // The value returned by startTransfer is stored as the flag, so the call repeats
                // on later joins until it returns true.
                dp.setTransfer(main.transferOldDataApi.startTransfer(name));
            }
            if (dp.getAccountManager().getPassword().isEmpty()) {
                main.sendMsg(p, "你未设置密码！请输入 /fap 打开菜单设置密码\n操作: 我的账号 -> 设置密码");
            }
            // 检查权限到期时间
            for (GbPlayerDataApi.CollectionType type : GbPlayerDataApi.CollectionType.values()) {
                GbPlayerDataApi.checkExpire(p, dp, type);
            }
            // Flight is granted only to players with a rank level above zero who are in the lobby.
            int rankLevel = GbPlayerDataApi.getRankLevel(name);
            // 转大厅飞行修改
            p.setAllowFlight(rankLevel > 0 && main.isInLobby(p));
            // :rank_id: {} 进入服务器
            if (rankLevel > 0 && !dp.getAccountManager().hideJoinMessage)
                main.sendMsg(Server.getInstance().getOnlinePlayers().values().toArray(new Player[0]), "{} {} 进入服务器", GbPlayerDataApi.getUsingRankName(dp, 0), p.getName());
            // Both times are set to now, and onQuit later overwrites the last login time with the
            // time of leaving.
            dp.getAccountManager().setLoginTime(DateUtil.date().getTime());
            dp.getAccountManager().setLastLoginTime(DateUtil.date().getTime());
        });
        future.whenComplete((pd, e) -> {
            if (e != null) {
                e.printStackTrace();
                return;
            }
            // 获取举报列表
            LinkedList<ReportPojo> list = main.dataReportManager.getDataList();
            // Only rank levels of 6 and above get the report reminder, and a null or empty list
            // sends nothing.
            boolean success = GbPlayerDataApi.getRankLevel(p.getName()) >= 6;
            if (success) {
                if (list != null && !list.isEmpty()) {
                    main.sendMsg(p, "&e尊敬的协管，你有 &c{}&e 条举报信息待处理！ 请输入 &l/report menu &r&e进行处理", list.size());
                }
            }
        });
        // Unlike the other callbacks, this one does not check the error. The lobby items are set
        // even when the load failed.
        future.whenComplete((dp, e) -> {
            if (main.getConfig().getBoolean("is_lobby_server")) {
                p.getInventory().clearAll();
                p.getCraftingGrid().clearAll();
                p.getUIInventory().clearAll();
                for (GbLobbyMenu.LobbyItems lobbyItem : GbLobbyMenu.LobbyItems.values()) {
                    p.getInventory().setItem(lobbyItem.getIndex(), lobbyItem.getItem());
                }
            }
        });
    }

    /**
     * 当玩家离开服务器执行
     * @param event -
     */
    @EventHandler
    void onQuit(PlayerQuitEvent event) {
        // 隐藏离开消息
        event.setQuitMessage("");
        // 保存数据
        String name = event.getPlayer().getName();
        // 运行时间
        TimeInterval timer = DateUtil.timer();
        // 删除全部相同数据
        main.players.removeIf(pd -> {
            // 条件确认
            boolean b = name.equalsIgnoreCase(pd.getName());
            // 满足条件
            if (b) {
                // 登录时间
                pd.getAccountManager().setLastLoginTime(DateUtil.date().getTime());
                // 保存数据
                main.dataPlayerManager.save(() -> pd);
                // The timer starts before removeIf, so when several names match, each logged time
                // includes the saves before it.
                MineNiaMain.debugLog(StrUtil.format("玩家 {} 数据保存完成！用时: {}ms", name, timer.interval()), true);
            }
            return b;
        });
    }

    /**
     * 聊天事件
     * @param event 聊天事件
     */
    @EventHandler
    void onChat(PlayerChatEvent event) {
        Player player = event.getPlayer();
        DataPlayerPojo pd = main.getPlayerData(player.getName());
        // With no record for the player, the event is left as is and normal chat proceeds.
        if (pd != null) {
            // 判断是否为聊天大厅，如果是则编辑修改消息需要自己发送
            if (main.isInChatLobby(player)) {
                // Cancelling stops the default delivery; the formatted line is then broadcast to
                // the whole server instead.
                event.setCancelled();
                // 修改消息
                Server.getInstance().broadcastMessage(pd.chatFormat().replace("{message}", GbServerApi.getChatMessage(player.getName(), event.getMessage())));
            }
        }
    }

    /**
     * 实体转移维度，移动分线
     * @param event -
     */
    @EventHandler
    void onLevelChanged(EntityLevelChangeEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof Player player) {
            // Leaving the lobby removes the scoreboard and flight. The host fires this event before
            // the player changes level, so the level being entered decides.
            if (!main.getConfig().getStringList("lobby_info_enabled").contains(event.getTarget().getFolderName())) {
                // Any target level whose folder name is missing from lobby_info_enabled counts as
                // outside the lobby.
                ScoreboardAPI.remove(player);
                if (player.getAllowFlight()) {
                    player.setAllowFlight(false);
                }
            }
        }
    }

    /**
     * 当玩家移动时执行
     * @param event -
     */
    @EventHandler
    void onMove(PlayerMoveEvent event) {
    }

    @EventHandler
    void onHit(EntityDamageEvent event) {
    }

    @EventHandler
    void onUnloadChunk(ChunkUnloadEvent event) {
        // 区块中有浮空字时不卸载
        for (Entity entity : event.getChunk().getEntities().values()) {
            if (entity instanceof Floating) {
                // A single floating-text entity is enough to keep the chunk loaded, so the loop
                // stops at the first one found.
                event.setCancelled();
                break;
            }
        }
    }

    @EventHandler
    void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        // 禁止破坏床
        if (block.getId() == Block.BED_BLOCK) {
            event.setCancelled();
        }

    }

    @EventHandler
    void onReceiveDataPacket(DataPacketReceiveEvent event) {
        Player player = event.getPlayer();
        DataPacket packet = event.getPacket();
        if (player != null) {
            // 禁言
            if (packet instanceof TextPacket) {
                DataPlayerPojo pd = main.getPlayerData(player.getName());
                if (pd != null) {
                    // A player stays muted while the current time is before noChatTime. Their text
                    // packets are dropped, and they are told how long remains.
                    if (DateUtil.date().before(DateUtil.date(pd.getNoChatTime()))) {
                        event.setCancelled();
                        String s = MyUtils.formatExpireTime(System.currentTimeMillis(), pd.getNoChatTime());
                        main.sendMsg(player, "§c你被禁言中！解除时间剩余:§l {}", s);
                    }
                }
            }
        }
    }

    @EventHandler
    void onDataPacketSend(DataPacketSendEvent event) {
        // 拦截封禁
        DataPacket packet = event.getPacket();
        // The ban check runs each time a resource packs info packet is sent to a player.
        if (packet.pid() == ProtocolInfo.RESOURCE_PACKS_INFO_PACKET) {
            Player player = event.getPlayer();
            // Logs the player's name and UUID before the ban check is made.
            MineNiaMain.debugLog(player.getName() + " (" + player.getUniqueId().toString() + ")", true);
            // 检查封禁状态
            GbServerApi.checkBan(player, player.getAddress());
        }
    }

    /**
     * 背包改变时执行
     * @param event -
     */
    @EventHandler
    void onInv(InventoryTransactionEvent event) {
        InventoryTransaction transaction = event.getTransaction();
        // In the lobby, only operators can change inventories; every other player's transaction is
        // cancelled.
        if (main.isInLobby(transaction.getSource())) {
            if (!transaction.getSource().isOp()) {
               event.setCancelled();
           }
        }
    }
}
