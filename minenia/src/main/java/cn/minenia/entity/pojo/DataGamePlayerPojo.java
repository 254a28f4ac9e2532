/*
 * Keeps one player's stat objects for several games, keyed by lowercased game name, plus a
 * per-game list of saved collections. putGamePojo and getGameData both lowercase the name, so
 * lookups ignore case. The collections map is keyed by the name exactly as given. existsCollection
 * reads that list through getCollections and matches ids without regard to case.
 */
package cn.minenia.entity.pojo;

import lombok.Data;
import org.jetbrains.annotations.NotNull;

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
     * <p>
     * Keys are lowercased on put and get, so "Abc" and "abc" share one entry.
     */
    private HashMap<String, AbstractDataGamePlayerPojo> games = new HashMap<>();
    /**
     * 收藏夹功能
     * 游戏名称--收藏列表
     * <p>
     * Keyed by the game name as given, without lowercasing, unlike games.
     */
    private LinkedHashMap<String, LinkedList<Collection>> collections = new LinkedHashMap<>();

    public DataGamePlayerPojo(String playerName) {
        this.playerName = playerName;
    }

    public AbstractDataGamePlayerPojo getGameData(@NotNull String name){
        return this.games.get(name.toLowerCase());
    }

    public void putGamePojo(@NotNull String name, AbstractDataGamePlayerPojo pojo){
        this.games.put(name.toLowerCase(),pojo);
    }

    public LinkedList<Collection> getCollections(String gameName) {
        // Gives null, not an empty list, when the game has no entry, so callers must check for
        // null as existsCollection does.
        return this.collections.getOrDefault(gameName,null);
    }

    public boolean existsCollection(@NotNull String gameName, @NotNull String collectionId) {
        LinkedList<Collection> collections = getCollections(gameName);
        if (collections != null) {
            // Ids are compared ignoring case, e.g. a stored "Abc" matches a query of "abc".
            return collections.stream().anyMatch(collection -> collection.collectionId.equalsIgnoreCase(collectionId));
        }
        return false;
    }

    public static class Collection{
        public String collectionName;
        public String collectionId;
        /**
         * Starts false; getCollectionStatus turns this flag into the label shown to the player.
         */
        public Boolean using = false;
        public Collection(String name, String id){
            this.collectionName = name;
            this.collectionId = id;
        }

        public String getCollectionStatus() {
           return using ? "[使用中]" : "[点击切换]";
        }
    }
}
