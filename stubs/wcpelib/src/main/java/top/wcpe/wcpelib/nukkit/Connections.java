/*
 * Builds a pooled MariaDB MyBatis session factory and a Jedis pool (2000 ms timeout) from mysql.*
 * and redis.* config keys.
 */
package top.wcpe.wcpelib.nukkit;

import cn.nukkit.utils.Config;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Part of the WcpeLib stand-in: builds the MyBatis session factory and the Jedis pool from its
 * config.yml.
 */
public class Connections {

    public static WcpeLib.Mybatis mybatis(Config config) {
        String url = String.format("jdbc:mariadb://%s:%d/%s", config.getString("mysql.host"),
                config.getInt("mysql.port"), config.getString("mysql.database"));
        PooledDataSource dataSource = new PooledDataSource("org.mariadb.jdbc.Driver", url,
                config.getString("mysql.user"), config.getString("mysql.password"));
        Configuration configuration = new Configuration(new Environment("wcpelib", new JdbcTransactionFactory(), dataSource));
        return new WcpeLib.Mybatis(new SqlSessionFactoryBuilder().build(configuration));
    }

    public static JedisPool redis(Config config) {
        String password = config.getString("redis.password");
        return new JedisPool(new JedisPoolConfig(), config.getString("redis.host"), config.getInt("redis.port"),
                2000, password.isEmpty() ? null : password);
    }

    public static void close(JedisPool redis) {
        if (redis != null) redis.close();
    }
}
