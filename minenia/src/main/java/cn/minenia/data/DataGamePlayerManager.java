/*
 * Stores per-player game data as JSON, with a database table as the record of truth and a Redis
 * hash of the same name acting as a read cache. init must run before anything else, because it
 * sets the Redis database index and the table name and creates the table; until then tableName is
 * null. Reads check the hash and fall back to the table. Saves write the table, commit, then copy
 * the JSON into the hash. Listing uses whichever of the two sources holds more entries.
 */
package cn.minenia.data;

import cn.hutool.core.util.StrUtil;
import cn.minenia.MineNiaMain;
import cn.minenia.data.mapper.DataGamePlayerMapper;
import cn.minenia.entity.pojo.DataGamePlayerPojo;
import cn.nukkit.utils.TextFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.ibatis.session.SqlSession;

import redis.clients.jedis.Jedis;

import top.wcpe.wcpelib.nukkit.WcpeLib;

public class DataGamePlayerManager implements DataManager {


    /**
     * One string names both the SQL table and the Redis hash, so a player's row and hash field
     * share the same key space.
     */
    public String tableName;
    private int redisDataBase = 0;

    public DataGamePlayerManager() {
    }

    @Override
    public void init(int redisDataBase) {
        this.redisDataBase = redisDataBase;
        // Strips formatting codes from the plugin name and lowercases it, so a name of "§aMineNia"
        // gives "minenia_games".
        this.tableName = StrUtil.format("{}_games", TextFormat.clean(MineNiaMain.getInstance().getName()).toLowerCase());
        // The mapper is registered before the session below asks for it to create the table.
        WcpeLib.getMybatis().addMapper(DataGamePlayerMapper.class);
        WcpeLib.getMybatis().useSession(session -> {
            session.getMapper(DataGamePlayerMapper.class).createTable(tableName);
            session.commit();
        });
    }


    @Override
    public DataGamePlayerPojo get(String playerName) {
        // A null name throws here, outside the try, so it reaches the caller instead of turning
        // into a null result.
        Objects.requireNonNull(playerName);
        DataGamePlayerPojo get = null;
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            // Switches the pooled connection to the configured database before any hash command,
            // so the lookup does not run in whatever database the connection was last left on.
            jedis.select(redisDataBase);
            String jsonData = "";
            Boolean hexists = jedis.hexists(tableName, playerName);
            // A cache hit is used even if the table row differs. On a miss the table row is read
            // but not copied into the hash. The result is null when neither store has the name or
            // when any step throws.
            if (hexists) {
                jsonData = jedis.hget(tableName, playerName);
            } else {
                jsonData = session.getMapper(DataGamePlayerMapper.class).getData(tableName, playerName);
            }
            if (jsonData != null) {

                get = GSON.fromJson(jsonData, DataGamePlayerPojo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return get;
    }

    @Override
    public List<DataGamePlayerPojo> getDataList() {
        ArrayList<DataGamePlayerPojo> gets = new ArrayList<>();
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            jedis.select(redisDataBase);
            ArrayList<String> tempList = new ArrayList<>();
            // The hash holds only what was saved since it was created, the table every row: the
            // table is listed whenever it holds more. Entries that parse to null are dropped.
            Boolean exists = jedis.exists(tableName);
            if (exists) tempList = new ArrayList<>(jedis.hvals(tableName));
            List<String> rows = session.getMapper(DataGamePlayerMapper.class).getAllData(tableName);
            // Only the counts are compared: with 3 hash entries and 5 rows the rows are used; with
            // 5 and 5 the hash values are kept.
            if (rows.size() > tempList.size()) {
                tempList = new ArrayList<>(rows);
            }
            if (!tempList.isEmpty()) {
                gets = tempList.stream()
                        .map(s -> GSON.fromJson(s, DataGamePlayerPojo.class))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toCollection(ArrayList::new));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gets;
    }


    @Override
    public <T> boolean save(Supplier<T> gameDataPo) {
        SqlSession finalSession = null;
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            // The supplier is called once. A null or wrongly typed value is refused before
            // finalSession is set or anything is written, so nothing is rolled back.
            if (!(gameDataPo.get() instanceof DataGamePlayerPojo pojo)) {
                MineNiaMain.debugLog("失败！错误的数据", true);
                return false;
            }
            String name = pojo.getPlayerName();
            String toJson = GSON.toJson(pojo);
            finalSession = session;
            // Insert or update is decided by the table row itself; a failed lookup throws and rolls
            // back instead of reading as absent.
            if (session.getMapper(DataGamePlayerMapper.class).getData(tableName, name) == null) {
                session.getMapper(DataGamePlayerMapper.class).insertData(tableName, name, toJson);
                MineNiaMain.debugLog(StrUtil.format("[Game] 玩家 {} 数据已保存并上传", name), true);
            } else {
                session.getMapper(DataGamePlayerMapper.class).updateData(tableName, name, toJson);
                MineNiaMain.debugLog(StrUtil.format("[Game] 玩家 {} 数据已保存并更新", name), true);
            }
            // The hash is written only after the commit succeeds, so a failed database write
            // leaves the cached JSON unchanged.
            session.commit();
            jedis.select(redisDataBase);
            jedis.hset(tableName, name, toJson);
            MineNiaMain.debugLog(StrUtil.format("[Game] 玩家 {} 数据已缓存", name), true);
            return true;
        } catch (Exception e) {
            if (finalSession != null) finalSession.rollback();
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean delete(String name) {
        return false;
    }

}
