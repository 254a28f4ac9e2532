/*
 * With no arguments, opens the report menu for a player. With one argument, players of rank level
 * 6 or above have the report list loaded asynchronously and shown in the manager menu.
 */
package cn.minenia.commands;

import cn.minenia.MineNiaMain;
import cn.minenia.api.GbPlayerDataApi;
import cn.minenia.entity.pojo.ReportPojo;
import cn.minenia.menu.GbHelpMenu;
import cn.nukkit.Player;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;

import java.util.LinkedList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class report extends Command {
    public report(String name) {
        super(name);
        this.setDescription("FAP 举报系统");
    }

    @Override
    public boolean execute(CommandSender sender, String s, String[] args) {
        if (sender instanceof Player player) {
            if (args.length == 0) {
                GbHelpMenu.reportMenu(player);
            } else if (args.length == 1) {
                if (GbPlayerDataApi.getRankLevel(player.getName()) < 6) {
                    MineNiaMain.getInstance().sendMsg(player, "&c您不是HELPER，无法打开");
                    return false;
                }
                // supplyAsync without an executor runs getDataList on the common ForkJoinPool, not
                // the command thread.
                CompletableFuture<LinkedList<ReportPojo>> future = CompletableFuture.supplyAsync(() -> MineNiaMain.getInstance().dataReportManager.getDataList());
                // After 5 seconds the future is completed with null, which is handled like an
                // empty list, and the later real result is ignored.
                future.completeOnTimeout(null, 5, TimeUnit.SECONDS);
                // thenAccept runs on whichever thread completes the future, so the menu may open
                // off the server's main thread.
                future.thenAccept(list -> {
                    if (list == null || list.isEmpty()) {
                        MineNiaMain.getInstance().sendMsg(player, "&c没有更多举报处理...");
                        return;
                    }
                    GbHelpMenu.reportManagerMenu(player, list);
                });

            }
        } else {
            sender.sendMessage("请在游戏中输入");
        }

        return false;
    }
}
