/*
 * A MyBatis mapper that keeps one text blob per playerId, stored in a table whose name the caller
 * supplies and pastes into the SQL through ${}. createTable has to run before the other calls.
 * insertData is a plain insert, so a repeated playerId fails on the primary key; existing rows
 * change through updateData and are removed through delete.
 */
package cn.minenia.data.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DataReportMapper {

  @Update("create table if not exists ${tableName}(" +
          "playerId varchar(255) not null, " +
          "data text not null, " +
          "primary key (playerId)) " +
          "ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1")
  void createTable(String tableName);

  @Select("select data from ${tableName}")
  List<String> getAllData(@Param("tableName") String tableName);

  /**
   * Returns null when no row matches this playerId.
   */
  @Select("select data from ${tableName} where playerId = #{playerId}")
  String getData(@Param("tableName") String tableName, @Param("playerId") String playerId);

  @Update("insert into ${tableName} (playerId, data) values (#{playerId}, #{data})")
  void insertData(@Param("tableName") String tableName, @Param("playerId") String playerId, @Param("data") String data);

  @Update("update ${tableName} set data = #{data} where playerId = #{playerId}")
  void updateData(@Param("tableName") String tableName, @Param("playerId") String playerId, @Param("data") String data);

  /**
   * Deletes by playerId; an unknown id affects no rows.
   */
  @Update("delete from ${tableName} where playerId = #{playerId}")
  void delete(@Param("tableName") String tableName, @Param("playerId") String playerId);

}
