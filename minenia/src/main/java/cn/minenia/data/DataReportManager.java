/*
 * Keeps player reports as JSON keyed by player UUID, both in a "_reports" table and in a Redis
 * hash of the same name. init must run first to set the database index and table name and to
 * create the table. get and getDataList read the hash before the table. save upserts the row,
 * commits and caches the JSON. delete removes the row, then the hash field. Lists come back as
 * LinkedList in the order the chosen source returned them.
 */
package cn.minenia.data;

import cn.minenia.MineNiaMain;
import cn.minenia.data.mapper.DataReportMapper;
import cn.minenia.entity.pojo.ReportPojo;
import cn.nukkit.utils.TextFormat;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.ibatis.session.SqlSession;

import redis.clients.jedis.Jedis;

import top.wcpe.wcpelib.nukkit.WcpeLib;

public class DataReportManager implements DataManager {

    /**
     * 表名称
     */
    public String tableName;

    /**
     * redis数据库
     */
    private int redisDataBase = 0;

    public DataReportManager() {

    }

    @Override
    public void init(int redisDataBase) {
        this.redisDataBase = redisDataBase;
        // For a plugin named "§aMineNia" this gives "minenia_reports", which is used for both the
        // table and the hash.
        tableName = TextFormat.clean(MineNiaMain.getInstance().getName()).toLowerCase() + "_reports";
        WcpeLib.getMybatis().addMapper(DataReportMapper.class);
        WcpeLib.getMybatis().useSession(session -> {
            session.getMapper(DataReportMapper.class).createTable(tableName);
            session.commit();
        });
    }


    @Override
    public ReportPojo get(String playerUuid) {
        // A null UUID throws here, outside the try, instead of producing null.
        Objects.requireNonNull(playerUuid);
        ReportPojo get = null;
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            // Selects the configured database on the borrowed connection before the hash lookup.
            jedis.select(redisDataBase);
            String jsonData;
            Boolean hexists = jedis.hexists(tableName, playerUuid);
            // A cached entry is returned as is. On a miss the table row is read but not written
            // back to the hash. The result is null when neither store has the UUID or when any
            // step throws.
            if (hexists) {
                jsonData = jedis.hget(tableName, playerUuid);
            } else {
                jsonData = session.getMapper(DataReportMapper.class).getData(tableName, playerUuid);
            }
            if (jsonData != null) {
                get = GSON.fromJson(jsonData, ReportPojo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return get;
    }

    @Override
    public LinkedList<ReportPojo> getDataList() {
        LinkedList<ReportPojo> gets = new LinkedList<>();
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            jedis.select(redisDataBase);
            LinkedList<String> tempList = new LinkedList<>();
            Boolean exists = jedis.exists(tableName);
            // The hash holds only what was saved since it was created, the table every row: the
            // table is listed whenever it holds more. Entries that parse to null are dropped.
            if (exists) tempList = new LinkedList<>(jedis.hvals(tableName));
            List<String> rows = session.getMapper(DataReportMapper.class).getAllData(tableName);
            // Counts alone decide: 1 hash value and 3 rows yields the 3 rows; 3 and 3 keeps the
            // hash values.
            if (rows.size() > tempList.size()) {
                tempList = new LinkedList<>(rows);
            }
            if (!tempList.isEmpty()) {
                gets = tempList.stream()
                        .map(s -> GSON.fromJson(s, ReportPojo.class))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toCollection(LinkedList::new));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gets;
    }


    /**
     * 保存数据方法
     *
     * @param reportPojoSupplier 数据
     * @return 是否成功
     */
    @Override
    public <T> boolean save(Supplier<T> reportPojoSupplier) {
        SqlSession finalSession = null;
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            // The supplier is called once. A null or non-report value is refused before
            // finalSession is set, so nothing is rolled back.
            if (!(reportPojoSupplier.get() instanceof ReportPojo po)) {
                MineNiaMain.debugLog("失败！错误的数据", true);
                return false;
            }
            // The UUID taken from the report keys both the row and the hash field, so one report
            // is kept per UUID. Saving another report for the same UUID replaces the stored JSON
            // in both places.
            String playerUuid = po.getPlayerUuid();
            String toJson = GSON.toJson(po);
            finalSession = session;
            // A missing table row leads to insert, otherwise update; a failed lookup throws and
            // rolls back instead of reading as absent.
            if (session.getMapper(DataReportMapper.class).getData(tableName, playerUuid) == null) {
                session.getMapper(DataReportMapper.class).insertData(tableName, playerUuid, toJson);
            } else {
                session.getMapper(DataReportMapper.class).updateData(tableName, playerUuid, toJson);
            }
            // The commit precedes the hash write, so the cache is updated only with JSON the table
            // accepted.
            session.commit();
            jedis.select(redisDataBase);
            jedis.hset(tableName, playerUuid, toJson);
        } catch (Exception e) {
            if (finalSession != null) finalSession.rollback();
            e.printStackTrace();
            return false;
        }
        // This line is reached only when the whole try finishes. Every failure returns false from
        // inside the method first.
        return true;
    }

    @Override
    public boolean delete(String playerUuid) {
        SqlSession finalSession = null;
        try (SqlSession session = WcpeLib.getMybatis().getSqlSessionFactory().openSession();
             Jedis jedis = WcpeLib.getRedis().getResource()) {
            finalSession = session;
            // Nothing is deleted and false is returned when the table has no such UUID.
            if (session.getMapper(DataReportMapper.class).getData(tableName, playerUuid) != null) {
                // The row is removed and committed before the hash field. If the commit throws,
                // the cache entry stays and false is returned.
                session.getMapper(DataReportMapper.class).delete(tableName, playerUuid);
                session.commit();
                jedis.select(redisDataBase);
                jedis.hdel(tableName, playerUuid);
                return true;
            }
        } catch (Exception e) {
            if (finalSession != null) finalSession.rollback();
            e.printStackTrace();
        }
        return false;
    }

}
