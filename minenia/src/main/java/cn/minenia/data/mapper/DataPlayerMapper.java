/*
 * A MyBatis mapper that stores one text blob per player name in a table named by the caller, with
 * create, read-all, read-one, insert, update and delete. The table name goes into the SQL through
 * ${}, and the key and data are bound as parameters. Because insertData uses insert ignore,
 * writing over an existing player takes a separate updateData call.
 */
package cn.minenia.data.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DataPlayerMapper {

  @Update("create table if not exists ${tableName}(" +
          "playerName varchar(255) not null, " +
          "data text not null, " +
          "primary key (playerName)) " +
          "ENGINE=InnoDB DEFAULT CHARSET=utf8 AUTO_INCREMENT=1")
  void createTable(String tableName);

  @Select("select data from ${tableName}")
  List<String> getAllData(@Param("tableName") String tableName);

  @Select("select data from ${tableName} where playerName = #{playerName}")
  String getData(@Param("tableName") String tableName, @Param("playerName") String playerName);

  /**
   * When playerName already exists, the row is left unchanged and no error is raised, so calling
   * this a second time does not overwrite data.
   */
  @Update("insert ignore into ${tableName} (playerName, data) values (#{playerName}, #{data})")
  void insertData(@Param("tableName") String tableName, @Param("playerName") String playerName, @Param("data") String data);

  @Update("update ${tableName} set data = #{data} where playerName = #{playerName}")
  void updateData(@Param("tableName") String tableName, @Param("playerName") String playerName, @Param("data") String data);

  /**
   * Removes the row for the given playerName; a name with no row deletes nothing.
   */
  @Update("delete from ${tableName} where playerName = #{playerName}")
  void deleteData(@Param("tableName") String tableName, @Param("playerName") String playerName);

}
