/*
 * Routes the plugin's chat commands by their label to the matching action. The player-only labels
 * check that the sender is a Player, while info and allcmd need an operator. fap first checks
 * operator rights on its first argument and then branches on the argument count. The rank and eco
 * branches store their reply in one holder, which is sent to the sender once, after the switch.
 */
package cn.minenia;

import cn.hutool.core.util.StrUtil;
import cn.minenia.api.GbPlayerDataApi;
import cn.minenia.api.GbServerApi;
import cn.minenia.menu.GbHelpMenu;
import cn.minenia.menu.GbMenu;
import cn.nukkit.Player;
import cn.nukkit.Server;
import cn.nukkit.command.CommandSender;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 前置操作
 */
public class MineNiaCmd {
    /**
     * MAIN is read once, when this class is first loaded, so MineNiaMain.getInstance() must
     * already return the plugin by the time the first command arrives.
     */
    static MineNiaMain MAIN = MineNiaMain.getInstance();

    /**
     * 主命令选择器
     * @param sender CommandSender
     * @param label String
     * @param args String[]
     * @return boolean
     */
    public static boolean dispatchCommand(CommandSender sender, String label, String[] args) {
        // Holds the reply that the rank and eco branches set; an empty value means no reply is
        // sent at the end.
        AtomicReference<String> t = new AtomicReference<>("");
        switch (label) {
            // 连接房间
            case "play": {
                if (sender instanceof Player player) {
                    if (args.length == 1) {
                        // A missing server name gets a not-found message through MAIN.sendMsg
                        // instead of a transfer.
                        GbServerApi.getServer(args[0]).ifPresentOrElse(server ->
                                server.transfer(player), () -> MAIN.sendMsg(player, "未找到服务器: " + args[0]));
                    } else {
                        player.sendMessage("请输入 /play <serverName> 快速传送到你想玩的游戏房间中");
                    }
                } else {
                    sender.sendMessage("请在游戏中输入");
                }
                break;
            }
            // 连接大厅
            case "lobby": {
                if (sender instanceof Player player) {
                    GbServerApi.getServer("lobby").ifPresentOrElse(server -> server.transfer(player), () -> player.sendMessage("未找到服务器: lobby"));
                } else {
                    sender.sendMessage("请在游戏中输入");
                }
                break;
            }
            case "hub": {
                if (sender instanceof Player player) {
                    // The spawn is floored to whole blocks and shifted by 0.5 to the block centre
                    // and 5 upward. For example, a spawn of (10.7, 64.2, -3.4) floors to (10, 64,
                    // -4), and the player lands at (10.5, 69, -3.5).
                    player.teleport(Server.getInstance().getDefaultLevel().getSpawnLocation().floor().add(0.5D, 5D, 0.5D));
                } else {
                    sender.sendMessage("请在游戏中输入");
                }
                break;
            }
            case "info":
                // More than one argument returns false without sending any message.
                if (args.length > 1) return false;
                if (sender.isOp()) {
                    if (sender instanceof Player player) {
                        // An operator in game opens the info menu, with the target defaulting to
                        // their own name when no argument is given.
                        GbHelpMenu.infoPlayer(player, args.length == 1 ? args[0] : player.getName());
                    } else if (args.length == 0) {
                        sender.sendMessage("用法: /info <name>");
                    } else {
                        // The console must name a target. The lookup completes asynchronously, and
                        // the reply is sent from its callback, so it can arrive after this method
                        // has already returned true.
                        MAIN.getPlayerDataTimeOut(args[0]).thenAccept(po -> {
                            if (po == null) {
                                sender.sendMessage("查询失败！没有找到玩家数据");
                                return;
                            }
                            sender.sendMessage("查询目标: " + args[0]);
                            sender.sendMessage(po.getInfo());
                        });
                    }
                } else {
                    sender.sendMessage("权限不足！");
                }
                break;
            case "allcmd":
                if (args.length == 1) {
                    if (sender.isOp()) {
                        // Each online player, in turn, is made the sender of the same command
                        // line.
                        for (Map.Entry<UUID, Player> entry : Server.getInstance().getOnlinePlayers().entrySet()) {
                            Server.getInstance().dispatchCommand(entry.getValue(), args[0]);
                        }
                        sender.sendMessage(StrUtil.format("已成功让当前服务器玩家执行指令: {}", args[0]));
                    } else {
                        sender.sendMessage("权限不足！");
                    }
                } else {
                    sender.sendMessage("用法: /allcmd <cmdLine>");
                }
                break;
            case "fap": {
                // 验证权限
                if (args.length > 0) {
                    // Only first arguments that isOpLabel accepts need operator rights, and a
                    // denial returns false.
                    if (MAIN.isOpLabel(args[0]) && !sender.isOp()) {
                        sender.sendMessage("权限不足！");
                        return false;
                    }
                }
                switch (args.length) {
                    case 0: {
                        // With no arguments, a console sender gets nothing.
                        if (sender instanceof Player se) GbMenu.open(se);
                        break;
                    }
                    // /fap transfer <old-game-id> <new-game-id>
                    case 3:
                        if (sender instanceof Player se) {
                            if ("transfer".equals(args[0])) {
                                // Both ids are parsed as longs, so they must be numeric. Other
                                // argument counts, and any other first argument, fall through and
                                // produce no output.
                                GbServerApi.transferData(se, Long.valueOf(args[1]), "", Long.valueOf(args[2]), false);
                            }
                        }
                        break;
                    // /fap rank [add/del] <name> <type> <day>
                    // /fap eco [add/sub/set] <name> <type> <value>
                    case 5: {
                        if ("rank".equalsIgnoreCase(args[0])) {
                            final String playerName = args[2];
                            // The type and the day count are parsed as ints. Later, the last flag
                            // passed to the rank API is true for type ids 6 and above.
                            final int typeId = Integer.parseInt(args[3]);
                            final int day = Integer.parseInt(args[4]);
                            switch (args[1]) {
                                case "add": {
                                    String resultInfo = GbPlayerDataApi.addRank(playerName, typeId, day, typeId >= 6);
                                    t.set(resultInfo);
                                    // The result goes to the named player together with an extra
                                    // notice, and it also goes to the sender through the holder.
                                    MAIN.sendMsg(playerName, resultInfo, "&e权限未启用！请输入 &c/fap &e到 &c我的权限 &e进行启用！");
                                    break;
                                }
                                case "del": {
                                    String resultInfo = GbPlayerDataApi.removeRank(playerName, typeId, typeId >= 6);
                                    t.set(resultInfo);
                                    MAIN.sendMsg(playerName, resultInfo);
                                    break;
                                }
                            }
                        } else if ("eco".equalsIgnoreCase(args[0])) {
                            final String playerName = args[2];
                            final String typeName = args[3];
                            final int i = Integer.parseInt(args[4]);
                            switch (args[1]) {
                                case "add": {
                                    if ("exp".equalsIgnoreCase(typeName)) {
                                        // Adding exp returns addExp's result directly, so the
                                        // reply at the end is skipped.
                                        return GbPlayerDataApi.addExp(playerName, i);
                                    }
                                    if (GbPlayerDataApi.add(playerName, typeName, i)) {
                                        t.set(StrUtil.format("成功！已增加类型 {} 玩家 {} 值 {}", typeName, playerName, i));
                                    } else {
                                        t.set("失败！类型不正确或玩家数据不存在");
                                    }
                                    break;
                                }
                                case "sub": {
                                    if (GbPlayerDataApi.sub(playerName, typeName, i)) {
                                        t.set(StrUtil.format("成功！已减少类型 {} 玩家 {} 值 {}", typeName, playerName, i));
                                    } else {
                                        t.set("失败！类型不正确或玩家数据不存在");
                                    }
                                    break;
                                }
                                case "set": {
                                    if (GbPlayerDataApi.set(playerName, typeName, i)) {
                                        t.set(StrUtil.format("成功！已设置类型 {} 玩家 {} 值 {}", typeName, playerName, i));
                                    } else {
                                        t.set("失败！类型不正确或玩家数据不存在");
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        if (!t.get().isEmpty()) {sender.sendMessage(t.get());}
        // Every path that reaches this point returns true, including unknown labels and unknown
        // sub-actions.
        return true;
    }
}
