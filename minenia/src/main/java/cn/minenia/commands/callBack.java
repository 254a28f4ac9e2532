/*
 * Clears the calling player's transfer flag on their stored player data. The success message tells
 * the player that the data move completes after rejoining the server.
 */
package cn.minenia.commands;

import cn.minenia.MineNiaMain;
import cn.minenia.entity.pojo.DataPlayerPojo;
import cn.nukkit.Player;
import cn.nukkit.command.Command;
import cn.nukkit.command.CommandSender;
import cn.nukkit.utils.TextFormat;

public class callBack extends Command {
    public callBack(String name) {
        super(name);
        this.setDescription("读取并更新旧数据");
    }

    @Override
    public boolean execute(CommandSender sender, String s, String[] strings) {
        if (sender instanceof Player player) {
            DataPlayerPojo pd = MineNiaMain.getInstance().getPlayerData(player.getName());
            // No loaded data for this name means nothing is changed, and the player is told to
            // rejoin and retry.
            if (pd == null) {
                sender.sendMessage(TextFormat.colorize("&c失败！请重新进入服务器再试"));
                return false;
            }
            pd.setTransfer(false);
            sender.sendMessage(TextFormat.colorize("&a成功！请重新进入服务器完成数据转移"));
        } else {
            sender.sendMessage("请在游戏中输入");
        }
        return false;
    }
}
