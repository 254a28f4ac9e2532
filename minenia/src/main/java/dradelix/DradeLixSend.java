package dradelix;

import cn.minenia.MineNiaMain;
import cn.minenia.api.GbServerApi;
import cn.nukkit.Server;
import cn.nukkit.event.Listener;
import cn.nukkit.scheduler.Task;

import com.google.gson.Gson;

import dradelix.socket.SocketUdp;

public class DradeLixSend implements Listener {


    public SocketUdp socketUdp;

    public DradeLixSend() {
        socketUdp = new SocketUdp(MineNiaMain.config.getString("dradelix_address", "224.1.1.1"), MineNiaMain.config.getInt("dradelix_port", 6667));
        // The period is in server ticks, so 40 ticks is two seconds at 20 ticks per second.
        Server.getInstance().getScheduler().scheduleRepeatingTask(new Task() {
            @Override
            public void onRun(int i) {
                sendServerPo(false);
            }
        },40);
    }

    /**
     * 发送服务器状态
     * @param isClose 是否关闭 false否，true是
     */
    public void sendServerPo(boolean isClose){
        // The player count is read fresh at each send.
        ServerPo serverPo = new ServerPo(GbServerApi.getPresentServerTitle(), Server.getInstance().getOnlinePlayers().values().size(), isClose);
        socketUdp.sendMessage(new Gson().toJson(serverPo));
    }
}
