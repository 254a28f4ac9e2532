/*
 * Turns a swing of a held lobby item into a menu action on lobby servers, and builds server-picker
 * forms for game and lobby servers. onSwing matches the held item against the LobbyItems constants
 * and runs that constant's Consumer, two of which are gameMenu and lobbiesMenu. Both pickers read
 * the shared list from main.dataServerManager, filter it by ServerType and map each server to a
 * button in the same order, so the pressed index picks the server to transfer to.
 */
package cn.minenia.menu;

import cn.hutool.core.util.EnumUtil;
import cn.minenia.entity.pojo.ServerInfoPojo;
import cn.minenia.utils.NewMyForm;
import cn.nukkit.Player;
import cn.nukkit.event.EventHandler;
import cn.nukkit.event.Listener;
import cn.nukkit.event.player.PlayerAnimationEvent;
import cn.nukkit.form.element.ElementButton;
import cn.nukkit.item.Item;
import cn.nukkit.network.protocol.AnimatePacket;
import cn.nukkit.utils.TextFormat;

import java.util.LinkedList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class GbLobbyMenu implements GbMenu,Listener {
    /**
     * Returns null when the source list is null or empty, but an empty list when servers exist and
     * none are GAME, so callers test for both.
     */
    public static LinkedList<ServerInfoPojo> getGameServers(){
        LinkedList<ServerInfoPojo> serverList = main.dataServerManager.getDataList();
        if (serverList == null || serverList.isEmpty()){
            return null;
        }
        return serverList.stream().filter(ser->
            ser.getServerType().equals(ServerInfoPojo.ServerType.GAME)
        ).collect(Collectors.toCollection(LinkedList::new));
    }
    /**
     * Same contract as getGameServers, filtering for LOBBY instead.
     */
    public static LinkedList<ServerInfoPojo> getLobbyServers(){
        LinkedList<ServerInfoPojo> serverList = main.dataServerManager.getDataList();
        if (serverList == null || serverList.isEmpty()){
            return null;
        }
        return serverList.stream().filter(ser->
                ser.getServerType().equals(ServerInfoPojo.ServerType.LOBBY)
        ).collect(Collectors.toCollection(LinkedList::new));
    }
    //游戏模式
    public static void gameMenu(Player player){
        LinkedList<ServerInfoPojo> gameServers = getGameServers();
        if (gameServers == null || gameServers.isEmpty()){
            main.sendMsg(player, "&7啊哦！暂时没有更多游戏服务器...");
            return;
        }
        // Buttons keep the order of gameServers, so button i belongs to server i; with three game
        // servers, button 2 transfers the player to the third.
        LinkedList<ElementButton> buttons = gameServers.stream()
                .map(ServerInfoPojo::getButton).collect(Collectors.toCollection(LinkedList::new));
        NewMyForm.sendSimpleUI("§6Fapixel Game Navigation", "", buttons, new NewMyForm(player) {
            @Override
            public void call() {
                // Only an index inside the button list transfers; any other id is ignored rather
                // than reaching get.
                if (getButtonId() < buttons.size()){
                    gameServers.get(getButtonId()).transfer(player);
                }
            }
            @Override
            public void wasClose() {}
        });
    }

    public static void lobbiesMenu(Player player){
        LinkedList<ServerInfoPojo> lobbyServers = getLobbyServers();
        if (lobbyServers == null || lobbyServers.isEmpty()){
            main.sendMsg(player, "&7啊哦！暂时没有大厅服务器...");
            return;
        }
        LinkedList<ElementButton> buttons = lobbyServers.stream()
                .map(ServerInfoPojo::getButton).collect(Collectors.toCollection(LinkedList::new));
        NewMyForm.sendSimpleUI("切换大厅", "", buttons, new NewMyForm(player) {
            @Override
            public void call() {
                if (getButtonId() < buttons.size()){
                    lobbyServers.get(getButtonId()).transfer(player);
                }
            }
            @Override
            public void wasClose() {}
        });
    }

    @EventHandler
    public void onSwing(PlayerAnimationEvent event){
        Player player = event.getPlayer();
        // The config flag is read on every animation event, so all swing handling is skipped
        // unless is_lobby_server is true.
        if (main.getConfig().getBoolean("is_lobby_server")){
            final boolean isSwing = event.getAnimationType().equals(AnimatePacket.Action.SWING_ARM);
            if (isSwing){
                final Item itemInHand = player.getInventory().getItemInHand();
                // EnumUtil.getBy returns the first constant whose item equals the held item, or
                // null when none does; the comparison is against the named item that getItem
                // builds.
                LobbyItems lobbyItem = EnumUtil.getBy(LobbyItems.class, lobbyItems ->
                        lobbyItems.getItem().equals(itemInHand));
                if (lobbyItem != null){
                    lobbyItem.accept(player);
                }
                // The swing is cancelled whether or not a lobby item matched.
                event.setCancelled();
            }

        }
    }

    /**
     * Each constant pairs a display name, an index, an item and the action run when that item is
     * swung; accept forwards to the stored consumer, so a constant can be passed wherever a
     * Consumer of Player is expected. The index is not read in this file.
     */
    public enum LobbyItems implements Consumer<Player> {
        // 小游戏选择
        GAME_PASS("&a快速游玩", 0, Item.get(Item.COMPASS), GbLobbyMenu::gameMenu),
        // 收藏夹
        COLLECTION("&b我的藏品", 1, Item.get(Item.CHEST), GbMyCollectionMenu::open),
        // 我的设置
        MY("&e我的设置", 5,  Item.get(Item.COMPARATOR), GbMenu::open),
        FRIEND("&e我的好友", 6, Item.get(Item.SKULL, 3), player -> server.dispatchCommand(player, "friend")),
        PARTY("&eParty", 7, Item.get(Item.PUFFERFISH), player -> server.dispatchCommand(player, "party")),
        LOBBIES("&c切换大厅", 8, Item.get(Item.NETHER_STAR), GbLobbyMenu::lobbiesMenu);

        private final String itemName;
        private final Integer index;
        private final Item item;
        public final Consumer<Player> consumer;
        LobbyItems(String itemName, int index, Item item, Consumer<Player> consumer){
            this.itemName = itemName;
            this.index = index;
            this.item = item;
            this.consumer = consumer;
        }
        public Item getItem(){
            // Sets the custom name, reset with &r and followed by a hint suffix, on the stored
            // item and returns that item.
            return item.setCustomName(TextFormat.colorize("&r" + itemName + " &7(点击/长按)"));
        }

        @Override
        public void accept(Player player) {
            consumer.accept(player);
        }

        public String getItemName() {
            return itemName;
        }

        public Integer getIndex() {
            return index;
        }
    }
}
