/*
 * Account menu for setting or changing a password and for moving data from another account id into
 * the current one. open lists three buttons whose positions line up with ACCOUNT_ACTIONS, so the
 * pressed index picks the action. The password lives on the player's account manager.
 * transferAccount requires grade 10 and a numeric id, then authAccountPassword looks up that id
 * and asks for its password twice before handing off to GbServerApi.transferData.
 */
package cn.minenia.menu;

import cn.hutool.core.lang.Opt;
import cn.hutool.core.util.StrUtil;
import cn.minenia.api.GbServerApi;
import cn.minenia.entity.pojo.DataPlayerPojo;
import cn.minenia.utils.MyForm;
import cn.nukkit.Player;
import cn.nukkit.form.element.Element;
import cn.nukkit.form.element.ElementInput;
import cn.nukkit.form.element.ElementLabel;
import cn.nukkit.form.window.FormWindowCustom;
import cn.nukkit.form.window.FormWindowSimple;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public class GbMyAccountMenu implements GbMenu{
    private static final List<MenuButton> accountMenu = List.of(
            new MenuButton("设置密码"),
            new MenuButton("修改密码"),
            new MenuButton("数据迁移")
    );
    /**
     * Must stay in the same order as accountMenu: entry i handles button i.
     */
    private static final LinkedList<Consumer<Player>> ACCOUNT_ACTIONS = new LinkedList<>(){{
        add(GbMyAccountMenu::setPassWord);
        add(GbMyAccountMenu::updatePassWord);
        add(GbMyAccountMenu::transferAccount);
    }};

    public static void open(Player player){
        FormWindowSimple f = new FormWindowSimple("我的账户", "");
        accountMenu.forEach(f::addButton);

        MyForm.sendToPlayer(new MyForm(player, f) {
            @Override
            public void call() {
                if (wasClosed()) return;
                Opt.ofNullable(ACCOUNT_ACTIONS.get(getButtonId()))
                        .ifPresent(form -> form.accept(player));
            }
        });
    }

    /**
     * 设置密码
     * @param player p
     */
    public static void setPassWord(Player player){
        DataPlayerPojo pd = Objects.requireNonNull(main.getPlayerData(player.getName()));
        // Setting is only offered while the stored password is empty; otherwise the player is
        // pointed to the change option.
        if (!pd.getAccountManager().getPassword().isEmpty()){
            main.sendMsg(player, "&a你已设置密码了！请修改密码");
            return;
        }
        FormWindowCustom fc = new FormWindowCustom("设置密码", List.of(
                    new ElementInput("请设置一个新密码（限制12位）"),
                    new ElementInput("再次输入密码"),
                    new ElementLabel("这个密码是用来干嘛的呢？这个密码是用于验证数据迁移操作\n" +
                            "如果没有设置这个密码，你的数据很有可能被盗走！安全起见，还是需要设置一个密码来保护您的数据")
        ));
        MyForm.sendToPlayer(new MyForm(player, fc) {
            @Override
            public void call() {
                // Closing the form does not exit: the warning is sent and the form is shown again.
                if (wasClosed()) {
                    main.sendMsg(player, "§c你还未设置密码 :<");
                    setPassWord(player);
                    return;
                }
                String pwd = getElementData(0), againPwd = getElementData(1);
                boolean success = false;
                // Checks run in order: empty, mismatch, then length; abc and abd report the
                // mismatch, while two equal 13-character entries fail only on length.
                if (pwd.isEmpty() || againPwd.isEmpty()) {
                    main.sendMsg(player, "§c密码不能为空！");
                } else if (!pwd.equals(againPwd)) {
                    main.sendMsg(player, "§c输入两次的密码不一致");
                } else if (pwd.length() > 12) {
                    main.sendMsg(player, "§c密码长度限制为：12");
                } else {
                    pd.getAccountManager().setPassword(pwd);
                    // The {} placeholder is filled with the stored password, echoing it back to
                    // the player.
                    main.sendMsg(player, "§a噗噗蹬蹬~ 您的新密码: {} （请妥善保管，以防忘记）",
                            pd.getAccountManager().getPassword());
                    success = true;
                }
                // Any failed check reopens the form, so the player loops here until a valid
                // password is saved.
                if (!success) {
                    setPassWord(player);
                }
            }
        });
    }

    /**
     * 修改密码
     * @param player p
     */
    public static void updatePassWord(Player player){
        DataPlayerPojo pd = Objects.requireNonNull(main.getPlayerData(player.getName()));
        FormWindowCustom fc = new FormWindowCustom("修改密码", new ArrayList<>(){{
            add(new ElementInput("请输入旧密码"));
            add(new ElementInput("请输入新密码"));
            add(new ElementInput("再一次输入新密码"));
        }});
        MyForm.sendToPlayer(new MyForm(player, fc) {
            @Override
            public void call() {
                if (wasClosed()) return;
                // The stored password is read when the form is answered, not when it was opened.
                final String pdPwd = pd.getAccountManager().getPassword();
                if (pdPwd.isEmpty()){
                    main.sendMsg(player, "§c你还未设置密码 :<");
                    return;
                }
                String oldPwd = getElementData(0);
                // Unlike setPassWord, failures here only send a message and do not reopen the
                // form.
                if (!pdPwd.equals(oldPwd)){
                    main.sendMsg(player, "§c旧密码不正确！");
                    return;
                }
                // Indices 1 and 2 are the two new-password inputs; the mismatch check comes before
                // the empty and length checks.
                String newPwd = getElementData(1), newPwd1 = getElementData(2);
                if (!newPwd.equals(newPwd1)){
                    main.sendMsg(player, "§c新密码与确认密码不一致！");
                }else if (newPwd.isEmpty()) {
                    main.sendMsg(player, "§c密码不能为空！");
                }else if (newPwd.length() > 12) {
                    main.sendMsg(player, "§c密码长度限制为：12");
                }else {
                    pd.getAccountManager().setPassword(newPwd1);
                    main.sendMsg(player, "§a噗噗蹬蹬~ 您的新密码: {} （请妥善保管，以防忘记）",
                            pd.getAccountManager().getPassword());
                }
            }
        });
    }
    public static void transferAccount(Player player) {
        final DataPlayerPojo pd = Objects.requireNonNull(main.getPlayerData(player.getName()));
        // Grade 9 or below stops the transfer before any form is shown.
        if (pd.getGrade() < 10){
            main.sendMsg(player, "§c等级过低！不能进行数据迁移！ 需求等级：10");
            return;
        }
        FormWindowCustom fc = new FormWindowCustom("数据迁移", List.of(
                new ElementInput("请输入目标FAPID"),
                new ElementLabel("我的数据概览"),
                new ElementLabel(pd.getInfo())
        ));
        MyForm.sendToPlayer(new MyForm(player, fc) {
            @Override
            public void call() {
                if (wasClosed()) return;
                // Index 0 is the id input; the two labels after it carry nothing read here.
                final String targetFAPID = getElementData(0);
                if (targetFAPID == null) {
                    main.sendMsg(player, "§c未输入目标FAPID");
                    return;
                }
                long fromId = 0;
                try {
                    // The text must parse as a long: 12345 works, while 12a45 or an empty input
                    // reports the number error.
                    fromId = Long.parseLong(targetFAPID);
                } catch (NumberFormatException ignored) {
                    main.sendMsg(player, "§c错误！FAPID必须是数字");
                    return;
                }
                // The entered id is the source and the current account's id is the destination.
                authAccountPassword(player, fromId, pd.getAccountManager().getId());
            }
        });
    }

    public static void authAccountPassword(Player user, Long fromId, Long toId) {
        main.sendMsg(user, "§b正在查询数据... FAPID: {}", fromId);
        // Looks up the source account by id; when nothing is found the flow stops with a message
        // and no form.
        final DataPlayerPojo sqlPd = main.getPlayerDataFromId(fromId);
        if (sqlPd == null) {
            main.sendMsg(user, "§c查询失败！没有找到这个FAPID数据");
            return;
        }
        FormWindowCustom fc = new FormWindowCustom("密码验证", List.of(
                new ElementLabel(StrUtil.format("正在转移数据... old: {} -> new: {}", fromId.toString(), toId.toString())),
                new ElementInput("请输入旧账号密码"),
                new ElementInput("再次输入旧账号密码")
        ));
        MyForm.sendToPlayer(new MyForm(user, fc) {
            @Override
            public void call() {
                if (wasClosed()) return;
                // Index 0 is the label, so the two password inputs sit at indices 1 and 2.
                final String password = getElementData(1);
                final String againPassword = getElementData(2);
                if (password == null || againPassword == null){
                    main.sendMsg(user, "§c密码不能为空！");
                    return;
                }
                // Only when both entries match is the request handed to transferData with the
                // entered password.
                if (password.equals(againPassword)){
                    GbServerApi.transferData(user, fromId, password, toId, true);
                }else {
                    main.sendMsg(user, "§c两次输入的密码不一致！");
                }
            }
        });
    }
}
