/*
 * A MyBatis mapper that keeps one text blob per player name in a table named by the caller. The
 * name arrives through ${} and is pasted into the SQL, while playerName and data are bound through
 * #{}. createTable has to run before the other calls can find the table. Insert is a plain insert,
 * so inserting a playerName that already exists hits the primary key and fails; use updateData to
 * change a stored row.
 */
package cn.minenia.data.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DataGamePlayerMapper {

  @Update("create table if not exists ${tableName}(" +
          "playerName varchar(255) not null, " +
          "data text not null, " +
          "primary key (playerName)) " +
          "ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1")
  void createTable(String tableName);

  @Select("select data from ${tableName}")
  List<String> getAllData(@Param("tableName") String tableName);

  /**
   * Returns null when no row has this playerName; the primary key rules out more than one match.
   */
  @Select("select data from ${tableName} where playerName = #{playerName}")
  String getData(@Param("tableName") String tableName, @Param("playerName") String playerName);

  @Update("insert into ${tableName} (playerName, data) values (#{playerName}, #{data})")
  void insertData(@Param("tableName") String tableName, @Param("playerName") String playerName, @Param("data") String data);

  @Update("update ${tableName} set data = #{data} where playerName = #{playerName}")
  void updateData(@Param("tableName") String tableName, @Param("playerName") String playerName, @Param("data") String data);

}
