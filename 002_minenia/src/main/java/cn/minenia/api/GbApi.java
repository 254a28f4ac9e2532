package cn.minenia.api;

import cn.nukkit.Server;

/**
 * GameBase核心数据api
 */
public interface GbApi {
    /**
     * Resolved once when this interface is initialized and shared by every implementer.
     */
    Server SERVER = Server.getInstance();

}
