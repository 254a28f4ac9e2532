/*
 * Loads a player's data off the calling thread and waits at most three seconds, using null when
 * time runs out. The continuation runs asynchronously and, on null, tells the player to rejoin.
 */
package cn.minenia.menu;

import cn.nukkit.Player;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * <p>商店菜单</p>
 *
 */
public class GbShopMenu implements GbMenu {

    /**
     * 称号商店
     *
     * @param p p
     */
    public static void prefixShop(Player p) {
        // completeOnTimeout makes a slow lookup complete with null instead of leaving the future
        // pending.
        CompletableFuture.supplyAsync(() -> main.getPlayerData(p.getName()))
                .completeOnTimeout(null, 3, TimeUnit.SECONDS)
                .thenAcceptAsync(pd -> {
                    if (pd == null) {
                        p.sendMessage("超时！请重新进入服务器后重试");
                        return;
                    }
                });

    }
}
