package cn.minenia.entity.pojo;

import lombok.Data;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 多游戏玩家存储类
 * 同时存储多个游戏的 {@link AbstractDataGamePlayerPojo} 与其他用户信息
 */
@Data
public class DataGamePlayerPojo {
    private final String playerName;
    private String uuid;
    /**
     * 本游戏名称--游戏数据表
     */
    private HashMap<String, AbstractDataGamePlayerPojo> games = new HashMap<>();

    /**
     * 收藏夹功能
     * 游戏名称--收藏列表
     */
    private LinkedHashMap<String, LinkedList<Collection>> collections = new LinkedHashMap<>();

    public AbstractDataGamePlayerPojo getGameData(String gameName) {
        return null;
    }

    public void putGamePojo(String gameName, AbstractDataGamePlayerPojo pojo) {

    }

    public LinkedList<Collection> getCollections(String gameName) {
        return null;
    }

    public boolean existsCollection(String gameName, String collectionId) {
        return false;
    }

    @Data
    public static class Collection {
        public final String collectionName;
        public final String collectionId;
        public Boolean using = false;

        public String getCollectionStatus() {
            // using is a Boolean, so a null value here throws a NullPointerException when the
            // condition unboxes it.
            return using ? "[使用中]" : "[点击切换]";
        }
    }

    public DataGamePlayerPojo(String playerName) {
        this.playerName = playerName;
    }
}
