/*
 * Shared base of the menu code: implementors get the main plugin and server handles as interface
 * constants, and the static methods build the personal menu and the rank-switching flow. open
 * shows MENU_BUTTONS, leading to myRank, the settings menu or the account menu. myRank lists the
 * player's rank beans; picking one opens lookRank, whose confirm switches to it and whose cancel
 * returns to the list.
 */
package cn.minenia.menu;

import cn.minenia.MineNiaMain;
import cn.minenia.api.GbPlayerDataApi;
import cn.minenia.entity.bean.DefaultBean;
import cn.minenia.entity.pojo.DataPlayerPojo;
import cn.minenia.utils.MyForm;
import cn.nukkit.Player;
import cn.nukkit.Server;
import cn.nukkit.form.element.ElementButton;
import cn.nukkit.form.element.ElementButtonImageData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public interface GbMenu {
    /**
     * Interface fields are implicitly static and final, so these are read once when the interface
     * initialises and shared by every implementing class.
     */
    MineNiaMain main = MineNiaMain.getInstance();
    Server server = Server.getInstance();
    //所有菜单的按钮
    List<MenuButton> MENU_BUTTONS = new ArrayList<>() {{
        add(new MenuButton("我的权限", "ui/permissions_op_crown"));
        add(new MenuButton("管理权限", "ui/permissions_op_crown"));
        add(new MenuButton("我的设置", "ui/Wrenches1"));
        add(new MenuButton("我的账号", "ui/Wrenches1"));
    }};

    //构建一个确认按钮，分别是取消和确认
    List<MenuButton> SURE_BUTTON = new ArrayList<>() {{
        add(new MenuButton("§c取消", "ui/cancel"));
        add(new MenuButton("§a确定", "ui/check"));
    }};
    static void open(Player player){
        // Throws NullPointerException when no data is loaded for this player name, before any form
        // is sent.
        DataPlayerPojo dp = Objects.requireNonNull(main.getPlayerData(player.getName()));
        MyForm.sendSimpleUI("我的菜单", dp.getInfo(), MENU_BUTTONS, new MyForm(player) {
            @Override
            public void call() {
                if (wasClosed()) return;
                switch (getButtonId()){
                    case 0 -> GbMenu.myRank(player, false);
                    case 1 -> GbMenu.myRank(player, true);
                    case 2 -> GbMySetterMenu.open(player);
                    case 3 -> GbMyAccountMenu.open(player);
                }
            }
        });
    }

    /**
     * 我的权限，有两种，一种是由管理设置的权限，另一种是合作方设置的权限
     * @param player 玩家
     * @param isAdmin 判断是否为管理层或合作方的权限
     */
    static void myRank(Player player, boolean isAdmin){
        String title = isAdmin ? "管理/合作层权限" : "我的权限";
        CopyOnWriteArrayList<? extends DefaultBean> beans = GbPlayerDataApi.getBeans(main.getPlayerData(player.getName()),
                isAdmin ? GbPlayerDataApi.CollectionType.ADMIN_RANK : GbPlayerDataApi.CollectionType.PLAYER_RANK);
        // Button i is built from beans element i, so getButtonId indexes straight back into the
        // same list.
        MyForm.sendSimpleUI(title, "点击切换", beans.stream().map(DefaultBean::getButton).toList(), new MyForm(player) {
            @Override
            public void call() {
                if (wasClosed()) return;
                lookRank(player, beans.get(getButtonId()),isAdmin);
            }
        });
    }

    /**
     * 获切换权限的界面
     * @param p p
     * @param rank 权限击中的按钮
     * @param isAdmin isAdmin
     */
    private static void lookRank(Player p, DefaultBean rank ,boolean isAdmin){
        // A null rank still opens the dialog, showing 未知 as its text.
        String s = rank == null ? "未知" : rank.getInfo(p);
        MyForm.sendSimpleUI("是否切换 ?_?", s, SURE_BUTTON, new MyForm(p) {
            @Override
            public void call() {
                if (wasClosed()) return;
                //在判断是否是确定，否则返回上级菜单
                if (getButtonId() == 1){
                    GbPlayerDataApi.switchBean(player.getName(),
                            isAdmin ? GbPlayerDataApi.CollectionType.ADMIN_RANK : GbPlayerDataApi.CollectionType.PLAYER_RANK,
                            rank
                    );
                }else {
                    // Any answer other than confirm, such as cancel, reopens the rank list of the
                    // same kind.
                    myRank(p, isAdmin);
                }

            }
        });
    }

    class MenuButton extends ElementButton{
        public MenuButton(String text) {
            super(text);
        }
        public MenuButton(String text, String image) {
            super(text);
            // The image is given as a path type with a textures/ prefix; ui/cancel becomes
            // textures/ui/cancel.
            addImage(new ElementButtonImageData("path", "textures/" + image));
        }

        /**
         * Returns a new button carrying only the text, without the image.
         */
        public ElementButton getDefaultButton(){
            return new ElementButton(super.getText());
        }
    }
}
