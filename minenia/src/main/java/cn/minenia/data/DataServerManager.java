/*
 * Keeps server info records as JSON in a "_servers" table and a Redis hash of the same name, keyed
 * by server id. init must be called first to set the database index and table name and to create
 * the table. get reads the hash and falls back to the table. getDataList takes whichever source
 * has more entries. save upserts the row, commits and then caches the JSON. delete removes the
 * row, then the hash field.
 */
package cn.minenia.data;

import cn.minenia.MineNiaMain;
import cn.minenia.data.mapper.DataServerMapper;
import cn.minenia.entity.pojo.ServerInfoPojo;
import cn.nukkit.utils.TextFormat;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.ibatis.session.SqlSession;

import redis.clients.jedis.Jedis;

import top.wcpe.wcpelib.nukkit.WcpeLib;

public class DataServerManager implements DataManager {


    public String tableName;

    private int redisDataBase = 0;

    public DataServerManager() {

    }

    @Override
    public void init(int redisDataBase) {
        this.redisDataBase = redisDataBase;
        // For a plugin named "§aMineNia" this yields "minenia_servers", which names both the table
        // and the hash.
        tableName = TextFormat.clean(MineNiaMain.getInstance().getName()).toLowerCase() + "_servers";
        WcpeLib.getMybatis().addMapper(DataServerMapper.class);
        WcpeLib.getMybatis().useSession(session -> {
            session.getMapper(DataServerMapper.class).createTable(tableName);
            session.commit();
        });
    }


    @Override
    public ServerInfoPojo get(String serverName) {
        // A null key throws outside the try, so the caller sees the exception rather than null.
        Objects.requireNonNull(serverName);
        ServerInfoPojo get = null;
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            // The configured database is selected on each borrowed connection before hash commands
            // run.
            jedis.select(redisDataBase);
            String jsonData;
            Boolean hexists = jedis.hexists(tableName, serverName);
            // A cached entry wins over the table. On a miss the row is read but not copied into
            // the hash. The result is null when neither store has the key or any step throws.
            if (hexists) {
                jsonData = jedis.hget(tableName, serverName);
            } else {
                jsonData = session.getMapper(DataServerMapper.class).getServerData(tableName, serverName);
            }
            if (jsonData != null) {
                get = GSON.fromJson(jsonData, ServerInfoPojo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return get;
    }

    @Override
    public LinkedList<ServerInfoPojo> getDataList() {
        LinkedList<ServerInfoPojo> gets = new LinkedList<>();
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            jedis.select(redisDataBase);
            LinkedList<String> tempList = new LinkedList<>();
            Boolean exists = jedis.exists(tableName);
            // The hash holds only what was saved since it was created, the table every row: the
            // table is listed whenever it holds more. Entries that parse to null are dropped.
            if (exists) tempList = new LinkedList<>(jedis.hvals(tableName));
            List<String> rows = session.getMapper(DataServerMapper.class).getAllServerData(tableName);
            // Only counts decide: 0 hash values (no hash yet) and 2 rows gives the rows; 2 and 2
            // keeps the hash values.
            if (rows.size() > tempList.size()) {
                tempList = new LinkedList<>(rows);
            }
            if (!tempList.isEmpty()) {
                gets = tempList.stream()
                        .map(s -> GSON.fromJson(s, ServerInfoPojo.class))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toCollection(LinkedList::new));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gets;
    }


    @Override
    public <T> boolean save(Supplier<T> serverInfoPo) {
        SqlSession finalSession = null;
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            // The supplier is called once. A null or wrongly typed value is rejected before
            // finalSession is set or anything is written.
            if (!(serverInfoPo.get() instanceof ServerInfoPojo po)) {
                MineNiaMain.debugLog("失败！错误的数据", true);
                return false;
            }
            // The server id keys both row and hash field. Because get and delete use their
            // argument as the same key, callers must pass the value getServerId returned to reach
            // this record.
            String serverId = po.getServerId();
            String toJson = GSON.toJson(po);
            finalSession = session;
            // Chooses insert or update by the table row itself; a failed lookup throws and rolls
            // back instead of reading as absent.
            if (session.getMapper(DataServerMapper.class).getServerData(tableName, serverId) == null) {
                session.getMapper(DataServerMapper.class).insertServerData(tableName, serverId, toJson);
            } else {
                session.getMapper(DataServerMapper.class).updateServerData(tableName, serverId, toJson);
            }
            // The hash is updated only after the commit, so it never receives JSON the table
            // rejected.
            session.commit();
            jedis.select(redisDataBase);
            jedis.hset(tableName, serverId, toJson);
            return true;
        } catch (Exception e) {
            if (finalSession != null) finalSession.rollback();
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean delete(String serverName) {
        SqlSession finalSession = null;
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            finalSession = session;
            // Returns false when the table has no such id or any step throws. The hash field
            // goes only after the row deletion commits.
            if (session.getMapper(DataServerMapper.class).getServerData(tableName, serverName) != null) {
                session.getMapper(DataServerMapper.class).deleteServerData(tableName, serverName);
                session.commit();
                jedis.select(redisDataBase);
                jedis.hdel(tableName, serverName);
                return true;
            }
        } catch (Exception e) {
            if (finalSession != null) finalSession.rollback();
            e.printStackTrace();
        }
        return false;
    }

}
