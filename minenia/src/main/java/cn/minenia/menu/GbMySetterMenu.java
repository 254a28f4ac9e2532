/*
 * Builds a seven-element settings form for a player and applies the submitted values to that
 * player's cached data. The old values are read before the form is sent; they appear in the
 * element labels and in the before-and-after summary. On submit the chat colour is switched at
 * once and the nick is set only if the checks pass. A summary message follows, and only after it
 * are the language, lobby options and hide flags stored and the name tag refreshed. The order in
 * which elements are added fixes the indices 0 to 6 that the submit handler reads.
 */
package cn.minenia.menu;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.minenia.api.GbPlayerDataApi;
import cn.minenia.entity.pojo.DataPlayerPojo;
import cn.minenia.entity.type.ChatColorType;
import cn.minenia.scores.ScoreboardAPI;
import cn.minenia.utils.MyForm;
import cn.nukkit.Player;
import cn.nukkit.form.element.Element;
import cn.nukkit.form.element.ElementDropdown;
import cn.nukkit.form.element.ElementInput;
import cn.nukkit.form.element.ElementToggle;
import cn.nukkit.form.window.FormWindowCustom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * <p>MineNia 默认菜单</p>
 *
 * <p>设置菜单</p>
 *
 */
public class GbMySetterMenu implements GbMenu {

    /**
     * 获取全部聊天颜色类型
     *
     * @return {@link LinkedHashMap}字符串数组
     */
    private static LinkedHashMap<String, ChatColorType> getChatTypes() {
        // LinkedHashMap keeps the enum's declaration order, so the dropdown lists types in
        // values() order; a repeated key would keep its first position but map to the later type.
        LinkedHashMap<String, ChatColorType> lhm = new LinkedHashMap<>();
        for (ChatColorType type : ChatColorType.values()) {
            lhm.put(type.getKey(), type);
        }
        return lhm;
    }

    static void open(Player p) {
        // Without cached data this throws, and no form is sent.
        DataPlayerPojo pd = Objects.requireNonNull(main.getPlayerData(p.getName()));

        // The dropdown options are the map keys, so a selected option text can be looked up again
        // in getChatTypes.
        ArrayList<String> chatTypes = CollUtil.newArrayList(getChatTypes().keySet());
        // These snapshots are taken before the form opens, so the summary compares against the
        // state at that moment.
        String oldNick = pd.getNickName();
        String oldLobbyInfo = pd.getLobbyInfoType();
        boolean oldLobbyMusicStat = pd.isLobbyMusic();
        String oldLang = pd.getAccountManager().getLang();
        boolean oldHideRank = pd.getAccountManager().hideRankNameTag;
        boolean oldHideJoinMsg = pd.getAccountManager().hideJoinMessage;
        // Indices: 0 chat type, 1 nick, 2 lobby info, 3 music, 4 language, 5 hide rank, 6 hide
        // join message.
        FormWindowCustom fc = new FormWindowCustom("我的设置",
                new ArrayList<Element>() {{
                    add(new ElementDropdown("设置字体", chatTypes));
                    add(new ElementInput(StrUtil.format("更改Nick（限制12个字）\n当前: {}", oldNick)));
                    add(new ElementDropdown(StrUtil.format("设置大厅信息显示类型\n当前: {}", oldLobbyInfo), main.getLobbyInfoTypes()));
                    add(new ElementToggle(StrUtil.format("大厅音乐盒\n当前: {}", oldLobbyMusicStat ? "§a已开启" : "§c已关闭"), oldLobbyMusicStat));
                    add(new ElementDropdown(StrUtil.format("设置语言文件\n当前: {}", oldLang), main.getLanguagesFile()));
                    add(new ElementToggle(StrUtil.format("隐藏NameTag里的Rank\n当前: {}", oldHideRank ? "§a已开启" : "§c已关闭"), oldHideRank));
                    add(new ElementToggle(StrUtil.format("隐藏进服提示\n当前: {}", oldHideJoinMsg ? "§a已开启" : "§c已关闭"), oldHideJoinMsg));
                }});
        MyForm.sendToPlayer(new MyForm(p, fc) {
            @Override
            public void call() {
                // Closing the form discards every change.
                if (wasClosed()) return;

                // The stored chat type is an ordinal, turned back into the enum name for the
                // summary.
                String oldChatType = ChatColorType.values()[pd.getChatType()].name();
                // The selected option text is a map key, so the lookup returns the matching
                // ChatColorType.
                ChatColorType newChatType = getChatTypes().get(getElementData(0)); // new chat type
                // The colour is stored by ordinal and applied before the other fields are handled.
                GbPlayerDataApi.switchChatColor(p, newChatType.ordinal()); // change

                String newNick = getElementData(1); // new nick name
                // The nick stays unchanged when the input is null, left blank or equals the old one,
                // ignoring case. A rank level below 2 or more than 12 characters rejects it.
                if (newNick == null || newNick.isEmpty() || newNick.equalsIgnoreCase(oldNick)) {
                } else if (GbPlayerDataApi.getRankLevel(player.getName()) < 2) {
                    // The existing nick is kept when the rank check fails.
                    main.sendMsg(player, "§c失败！当前Rank还不能设置Nick");
                } else if (newNick.length() > 12) { // 限制
                    // For example, a 13-character nick is rejected and the old one kept.
                    main.sendMsg(player, "§c失败！Nick限制12个字");
                } else pd.setNickName(newNick);

                // The value is the selected option text from main.getLobbyInfoTypes().
                String newLobbyInfo = getElementData(2); // new lobby info type
                // Any choice other than the scoreboard type removes the player's scoreboard
                // straight away.
                if (!"计分板".equals(newLobbyInfo)) ScoreboardAPI.remove(player);

                // Boolean.parseBoolean yields true only for "true", ignoring case, and false for
                // anything else.
                boolean newLobbyMusicStat = Boolean.parseBoolean(getElementData(3)); // new lobby music status
                String newLang = getElementData(4); // new lang
                boolean newHideRank = Boolean.parseBoolean(getElementData(5)); // new hide rank nametag
                boolean newHideJoinMsg = Boolean.parseBoolean(getElementData(6)); // new hide join message

                // Each line has two placeholders, filled in order by the fourteen arguments below,
                // old value first.
                ArrayList<String> infos = CollUtil.newArrayList("字体: {} -> {}",
                        "Nick: {} -> {}",
                        "大厅信息类型: {} -> {}",
                        "音乐: {} -> {}",
                        "语言: {} -> {}",
                        "隐藏NameTag里的Rank: {} -> {}",
                        "隐藏进服提示: {} -> {}");
                // The nick shown is the text as entered, whether or not it was applied above.
                main.sendMsg(p, String.join("\n", infos),
                        oldChatType, newChatType.name(),
                        oldNick, newNick,
                        oldLobbyInfo, newLobbyInfo,
                        oldLobbyMusicStat, newLobbyMusicStat,
                        oldLang, newLang,
                        oldHideRank, newHideRank,
                        oldHideJoinMsg, newHideJoinMsg); // Send
                main.sendMsg(p, "§a已保存并更新设置！");

                // These writes come after the summary, so a failure here still leaves the player
                // told the settings were saved.
                pd.getAccountManager().setLang(newLang); // set lang
                pd.setLobbyMusic(newLobbyMusicStat);
                pd.setLobbyInfoType(newLobbyInfo);
                pd.getAccountManager().setHideRankNameTag(newHideRank); // set hide rank
                pd.getAccountManager().setHideJoinMessage(newHideJoinMsg); // set hide join message
                // Runs last so the name tag uses the nick and rank-hiding setting just stored.
                pd.updateNameTagFormat(); // Update nametag
            }
        });
    }
}
