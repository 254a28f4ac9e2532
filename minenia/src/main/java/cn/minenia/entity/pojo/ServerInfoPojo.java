/*
 * Describes one server's display and connection details and sends a player there.
 * getServerStatInfo builds a coloured status line from serverStatus and onlinePlayers. getButton
 * puts that line under the title and adds the image. transfer checks the status and the shared
 * joinServerCd list on MineNiaMain, then sends the player to serverAddress and serverPort.
 */
package cn.minenia.entity.pojo;

import cn.hutool.core.util.StrUtil;
import cn.minenia.MineNiaMain;
import cn.minenia.api.GbServerApi;
import cn.nukkit.Player;
import cn.nukkit.form.element.ElementButton;
import cn.nukkit.form.element.ElementButtonImageData;
import cn.nukkit.utils.TextFormat;
import lombok.Data;
import org.jetbrains.annotations.NotNull;

import java.net.InetSocketAddress;
import java.util.Objects;

@Data
public class ServerInfoPojo {
    private String serverId;//服务器ID
    private String serverMasterTitle;//服务器主类型
    private String serverTitle;//服务器显示的名称
    private Integer onlinePlayers;//在线玩家
    private Integer maxPlayers;//最大玩家数
    /**
     * Defaults to CLOSED, so a new instance shows the closed label and refuses transfers until its
     * status is set.
     */
    private ServerStatus serverStatus = ServerStatus.CLOSED;//服务器状态
    private String serverAddress;//服务器的地址
    private Integer serverPort;//服务器的端口
    /**
     * imageType and imagePath are passed unchanged as the button image's type and data.
     */
    private String imageType = "path";//图片来源类型
    private String imagePath = "textures/ui/controller_glyph_color";//图片路径
    private ServerType serverType = ServerType.GAME;//服务器类型

    public ServerInfoPojo(String serverMasterTitle, String serverTitle, Integer onlinePlayers, Integer maxPlayers,
                          String serverAddress, Integer serverPort,
                          String serverId) {
        this.serverMasterTitle = serverMasterTitle;
        this.serverTitle = serverTitle;
        this.onlinePlayers = onlinePlayers;
        this.maxPlayers = maxPlayers;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.serverId = serverId;
    }

    public enum ServerStatus{
        ONLINE,BUSY,CLOSED
    }

    public enum ServerType{
        LOBBY,GAME
    }

    public String getServerStatInfo(){
        String s;
        //服务器状态描述
        switch (this.getServerStatus()){
            case ONLINE:
                s = StrUtil.format("&a{} &7名玩家游玩中",this.getOnlinePlayers());
                break;
            case BUSY:
                s = StrUtil.format("&e{} &7名玩家游玩中",this.getOnlinePlayers());
                break;
            case CLOSED:
                s = "&c服务器关闭";
                break;
            default:
                // The three current constants never reach this line; a new ServerStatus value
                // without its own case would throw here.
                throw new IncompatibleClassChangeError();
        }
        // Ampersand codes become colour codes, e.g. ONLINE with 5 players gives a green "5"
        // followed by grey text.
        return TextFormat.colorize(s);
    }

    public ElementButton getButton(){
        return new ElementButton(StrUtil.format("{}\n{}",getServerTitle(),getServerStatInfo()),
                new ElementButtonImageData(getImageType(), getImagePath()));
    }

    public void transfer(@NotNull Player player){
        Objects.requireNonNull(player);
        if(getServerStatus().equals(ServerStatus.CLOSED)){ //关闭
            MineNiaMain.getInstance().sendMsg(player, "&c啊哦！服务器已关闭");
            return;
        }
        // A player whose UUID string is already in the shared cooldown list is turned away; this
        // method adds entries but never removes them.
        if(MineNiaMain.joinServerCd.contains(player.getUniqueId().toString())){ //cd
            MineNiaMain.getInstance().sendMsg(player, "&c你手速好快哦 :<");
            return;
        }
        // The entry is added after the closed check and before the busy warning, so a refused
        // closed server costs no cooldown but a BUSY one does.
        MineNiaMain.joinServerCd.addLast(player.getUniqueId().toString());//添加进cd
        if(getServerStatus().equals(ServerStatus.BUSY)){ //繁忙
            MineNiaMain.getInstance().sendMsg(player, "&b当前服务器忙碌，可能会出现游戏体验不佳");
        }

        MineNiaMain.getInstance().sendMsg(player, "\uE110 &a正在进入虫洞穿梭到: {}", getServerTitle());
        player.transfer(new InetSocketAddress(getServerAddress(), getServerPort()));

        // Logs the player with the source and target server titles as a debug line.
        MineNiaMain.debugLog(player.getName()+" ("+ GbServerApi.getPresentServerTitle()+" -> "+ getServerTitle()+")",true);
    }
}
