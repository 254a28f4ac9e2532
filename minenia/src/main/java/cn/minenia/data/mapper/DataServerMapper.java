/*
 * A MyBatis mapper that stores one text blob per serverName in a table named by the caller. Unlike
 * the player tables, createTable gives no engine or charset, so the database defaults apply.
 * insertServerData ignores an existing serverName, so replacing stored data takes
 * updateServerData. getServerData returns null for an unknown server.
 */
package cn.minenia.data.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DataServerMapper {

  @Update("create table if not exists ${tableName}(" +
          "serverName varchar(255) not null, " +
          "data text not null, " +
          "primary key (serverName))")
  void createTable(String tableName);

  @Select("select data from ${tableName}")
  List<String> getAllServerData(@Param("tableName") String tableName);

  @Select("select data from ${tableName} where serverName = #{serverName}")
  String getServerData(@Param("tableName") String tableName, @Param("serverName") String serverName);

  /**
   * insert ignore quietly keeps the existing row when serverName is already present.
   */
  @Update("insert ignore into ${tableName} (serverName, data) values (#{serverName}, #{data})")
  void insertServerData(@Param("tableName") String tableName, @Param("serverName") String serverName, @Param("data") String data);

  @Update("update ${tableName} set data = #{data} where serverName = #{serverName}")
  void updateServerData(@Param("tableName") String tableName, @Param("serverName") String serverName, @Param("data") String data);

  @Update("delete from ${tableName} where serverName = #{serverName}")
  void deleteServerData(@Param("tableName") String tableName, @Param("serverName") String serverName);

}
