/*
 * Shows the player a three-button menu of collection categories, then a second menu listing that
 * player's items of the chosen category. Picking an item hands it to GbPlayerDataApi.switchBean
 * and reopens the same list. The reset button clears the in-use flag on every item of that
 * category. Player data is loaded asynchronously, and a null result ends the flow with a timeout
 * message.
 */
package cn.minenia.menu;

import cn.hutool.core.collection.CollUtil;
import cn.minenia.api.GbPlayerDataApi;
import cn.minenia.entity.bean.DefaultBean;
import cn.minenia.utils.MyForm;
import cn.nukkit.Player;

import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * <p>MineNia 默认菜单</p>
 *
 * <p>藏品菜单</p>
 *
 */
public class GbMyCollectionMenu implements GbMenu {

    /**
     * The button texts must match what GbPlayerDataApi.CollectionType.getCollectionType accepts,
     * because open passes the pressed text straight to it.
     */
    private final static LinkedList<MenuButton> MENUS = CollUtil.newLinkedList(
            new MenuButton("称号", "ui/sign"),
            new MenuButton("粒子", "ui/regeneration_effect"),
            new MenuButton("宠物", "ui/icon_panda"));

    public static void open(Player player) {
        MyForm.sendSimpleUI("我的藏品", "", MENUS, new MyForm(player) {
            @Override
            public void call() {
                // A closed form sends nothing further.
                if (wasClosed()) return;
                openCustomCollectionMenu(player, GbPlayerDataApi.CollectionType.getCollectionType(getButtonText()));
            }
        });
    }

    /**
     * The second menu is sent from the data future's callback, so it appears only after the
     * player's data has arrived.
     */
    public static void openCustomCollectionMenu(Player player, GbPlayerDataApi.CollectionType typeId) {
        main.getPlayerDataTimeOut(player.getUniqueId().toString())
                .thenAccept(dp -> {
                    // A null here is taken as a timeout of the data load.
                    if (dp == null) {
                        main.sendMsg(player, "&c啊哦！打开藏品超时了！请重新进入服务器后重试");
                        return;
                    }
                    CopyOnWriteArrayList<? extends DefaultBean> beans = GbPlayerDataApi.getBeans(dp, typeId);
                    String beanName = GbPlayerDataApi.getBeanName(typeId);
                    if (beans == null || beans.isEmpty()) {
                        main.sendMsg(player, "&c没有更多的 {} 藏品...", beanName);
                        return;
                    }
                    // The reset button sits at index 0, so each item button's id is one more than
                    // its index in beans.
                    LinkedList<MenuButton> buttons = CollUtil.newLinkedList(new MenuButton("重置"));
                    buttons.addAll(beans.stream().map(pb -> new MenuButton(pb.getButtonInfo(), "ui/sign"))
                            .collect(Collectors.toCollection(LinkedList::new)));
                    MyForm.sendSimpleUI("我的藏品 - " + beanName, "", buttons, new MyForm(player) {
                        @Override
                        public void call() {
                            if (wasClosed()) return;
                            if ("重置".equalsIgnoreCase(getButtonText())) {
                                // The list is fetched again from the same data object, and only
                                // items currently in use are switched off.
                                GbPlayerDataApi.getBeans(dp, typeId).forEach(bean -> {
                                    if (bean.getUse()) {
                                        bean.setUse(false);
                                    }
                                });
                                main.sendMsg(player, "&a已重置");
                                return;
                            }
                            // Button id 3 maps to beans.get(2), undoing the offset made by the
                            // reset button.
                            GbPlayerDataApi.switchBean(player.getName(), typeId, beans.get(getButtonId() - 1));
                            // Reopening rebuilds the list from fresh data so the button texts
                            // reflect the switch.
                            openCustomCollectionMenu(player, typeId);
                        }
                    });
                });
    }
}
