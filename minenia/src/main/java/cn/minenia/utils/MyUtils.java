/*
 * Static helpers for expiry times, player lookup, position strings and colored text. Expiry
 * instants come from timeTypes, which offsets the current time by a count of seconds, minutes,
 * hours or days and returns epoch milliseconds; isExpireTime then compares such values.
 * toStringPos and fromStringPos share a four-part comma-separated form made of x, y, z and the
 * level name.
 */
package cn.minenia.utils;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.nukkit.IPlayer;
import cn.nukkit.Player;
import cn.nukkit.Server;
import cn.nukkit.level.Position;
import cn.nukkit.utils.TextFormat;

import java.util.HashMap;
import java.util.StringJoiner;
import java.util.function.Function;

public class MyUtils {

    public static String formatExpireTime(long startDay, long endDay) {
        // Splits the millisecond difference into whole days, hours, minutes and seconds. For
        // example, 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
        long diff = endDay - startDay;

        long nd = 24 * 60 * 60 * 1000;
        long nh = 60 * 60 * 1000;
        long nm = 60 * 1000;

        long day = diff / nd;
        long hour = diff % nd / nh;
        long min = diff % nd % nh / nm;
        long sec = diff % nd % nh % nm / 1000;

        return StrUtil.format("{}天 {}小时 {}分钟 {}秒", day, hour, min, sec);
    }

    /**
     * 根据名字查找一个玩家，找不到时返回null
     */
    public static Player searchPlayer(String name) {
        // Tries an online player first, then the offline record, and returns that record's
        // getPlayer result as is.
        Player op = Server.getInstance().getPlayer(name);
        if (op == null) {
            IPlayer offp = Server.getInstance().getOfflinePlayer(name);
            if (offp == null)
                return null;
            return offp.getPlayer();
        }
        return op;
    }

    /**
     * 是否超过这个时间
     */
    public static boolean isExpireTime(long start, long end) {
        // An end of zero or less counts as already expired, whatever the start.
        if (end <= 0)
            return true;

        return start > end;
    }

    /**
     * 获取指定的过期天数
     */
    public static Long getExpireDay(int day) {
        return timeTypes.get("天").apply(day);
    }

    public static HashMap<String, Function<Integer, Long>> timeTypes = new HashMap<String, Function<Integer, Long>>() {
        {
            put("秒", (i) -> DateUtil.offsetSecond(DateUtil.date(), i).getTime());
            put("分", (i) -> DateUtil.offsetMinute(DateUtil.date(), i).getTime());
            put("小时", (i) -> DateUtil.offsetHour(DateUtil.date(), i).getTime());
            put("天", (i) -> DateUtil.offsetDay(DateUtil.date(), i).getTime());
        }
    };

    /**
     * pos转字符串
     */
    public static String toStringPos(Position pos) {
        StringJoiner sj = new StringJoiner(",");

        // Coordinates are rounded to one decimal place, so parsing the string back gives the
        // rounded position; for example, 10.26 becomes 10.3.
        sj.add(NumberUtil.roundStr(pos.getX(), 1));
        sj.add(NumberUtil.roundStr(pos.getY(), 1));
        sj.add(NumberUtil.roundStr(pos.getZ(), 1));
        sj.add(pos.level.getFolderName());

        return sj.toString();
    }

    /**
     * 字符串转Pos
     */
    public static Position fromStringPos(String strPos) {
        if (strPos == null) return null;
        String[] split = strPos.split(",");
        // Any string without exactly four comma-separated parts yields null. The level is looked
        // up by the name in the fourth part.
        if (split.length != 4) return null;
        return new Position(Double.parseDouble(split[0]), Double.parseDouble(split[1]), Double.parseDouble(split[2]), Server.getInstance().getLevelByName(split[3]));
    }


    public static String[] colors = new String[]{
            TextFormat.GOLD.toString(),
            TextFormat.YELLOW.toString(),
            TextFormat.RED.toString(),
    };

    public static final String[] colorFormats = {
            "§1", "§2", "§3", "§a", "§b", "§c", "§4", "§5", "§6", "§d", "§e", "§f"
    };

    /**
     * 给消息的每个字符依次加上颜色
     *
     * @param message 消息
     * @return {@link String}
     */
    public static String getRandomColorString(String message) {
        StringBuilder sb = new StringBuilder();

        // The color wraps back to the first of the twelve codes at the 13th character, and an
        // empty message gives an empty string.
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            String color = colorFormats[i % colorFormats.length]; // 按位置循环选择颜色
            sb.append(color).append(c);
        }

        return sb.toString();
    }

}
