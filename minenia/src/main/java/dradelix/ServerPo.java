/*
 * Status payload serialized by Gson; the field names become the JSON keys that the sender and the
 * receiver share.
 */
package dradelix;

public class ServerPo {
    // 服务器名
    public String serverName;
    // 玩家数量
    public int playerCount;
    // 是否关闭
    public boolean isClosed;

    public ServerPo(String serverName, int playerCount, boolean isClosed) {
        this.serverName = serverName;
        this.playerCount = playerCount;
        this.isClosed = isClosed;
    }
}
