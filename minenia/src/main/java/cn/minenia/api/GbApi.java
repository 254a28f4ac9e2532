/*
 * Shared plugin and server handles, fixed when the interface is first initialised.
 */
package cn.minenia.api;

import cn.minenia.MineNiaMain;
import cn.nukkit.Server;

/**
 * GameBase核心数据api
 */
public interface GbApi {
    MineNiaMain MAIN = MineNiaMain.getInstance();
    Server SERVER = Server.getInstance();
}
