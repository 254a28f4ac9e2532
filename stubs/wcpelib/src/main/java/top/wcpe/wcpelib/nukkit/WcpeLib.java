package top.wcpe.wcpelib.nukkit;

import cn.nukkit.plugin.PluginBase;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import redis.clients.jedis.JedisPool;

import java.util.function.Consumer;

/**
 * Stand-in for the WcpeLib library plug-in, which no package registry serves. It holds only what
 * MineNia calls: a MyBatis session factory over a MariaDB/MySQL database and a Jedis pool, both
 * read from this plug-in's own config.yml.
 * <p>
 * The host loads this jar twice (its own plug-in pass and MineNiaMain.onLoad), each time with a
 * new class loader, and keeps the second. This class names no library class in its own code, so
 * that every library class is loaded later, by {@link Connections}, from that one loader.
 */
public class WcpeLib extends PluginBase {
    private static Mybatis mybatis;
    private static JedisPool redis;

    public static Mybatis getMybatis() {
        return mybatis;
    }

    public static JedisPool getRedis() {
        return redis;
    }

    @Override
    public void onEnable() {
        saveDefaultConfig();
        mybatis = Connections.mybatis(getConfig());
        redis = Connections.redis(getConfig());
    }

    @Override
    public void onDisable() {
        Connections.close(redis);
    }

    public static class Mybatis {
        private final SqlSessionFactory sqlSessionFactory;

        public Mybatis(SqlSessionFactory sqlSessionFactory) {
            this.sqlSessionFactory = sqlSessionFactory;
        }

        public SqlSessionFactory getSqlSessionFactory() {
            return sqlSessionFactory;
        }

        public void addMapper(Class<?> mapper) {
            if (!sqlSessionFactory.getConfiguration().hasMapper(mapper)) {
                sqlSessionFactory.getConfiguration().addMapper(mapper);
            }
        }

        public void useSession(Consumer<SqlSession> action) {
            try (SqlSession session = sqlSessionFactory.openSession()) {
                action.accept(session);
            }
        }
    }
}
