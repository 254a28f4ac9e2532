/*
 * Guild lookup that answers "none" for every player name.
 */
package cn.minenia.api;

public class GbGuildApi implements GbApi {
    public static String getGuild(String name) {
        return "none";
    }
}
