/*
 * Translates outgoing chat text for each player. When a GbTextPacket is about to be sent, the
 * listener cancels it and sends the player a formatted message instead. Language files are YAML
 * files in the plugin's lang folder, matched by file name without .yml and ignoring case, and they
 * are read from disk again for each such packet.
 */
package cn.minenia.api;

import cn.hutool.core.map.BiMap;
import cn.hutool.core.util.StrUtil;
import cn.nukkit.Player;
import cn.nukkit.event.EventHandler;
import cn.nukkit.event.Listener;
import cn.nukkit.event.server.DataPacketSendEvent;
import cn.nukkit.network.protocol.DataPacket;
import cn.nukkit.network.protocol.TextPacket;
import cn.nukkit.utils.Config;
import cn.nukkit.utils.ConfigSection;
import cn.nukkit.utils.TextFormat;

import java.io.File;
import java.util.Arrays;

public class GbLangApi implements GbApi, Listener {

    /**
     * Returns null only when the lang folder is missing, unreadable or empty; a key with no
     * matching file gives an empty map, not null.
     */
    public static BiMap<String, Object> getLanguageConfig(String languageKey) {
        File[] langs = new File(MAIN.getDataFolder(), "lang").listFiles();
        if (langs == null || langs.length == 0) {
            return null;
        }

        return new BiMap<>(
                Arrays.stream(langs)
                        .filter(f -> StrUtil.removeSuffix(f.getName(), ".yml").equalsIgnoreCase(languageKey))
                        .map(f -> new Config(f, Config.YAML).getRootSection())
                        .findFirst().orElse(new ConfigSection())
        );
    }

    @EventHandler
    void onDataPacketSend(DataPacketSendEvent event) {
        Player player = event.getPlayer();
        DataPacket packet = event.getPacket();
        // Only GbTextPacket is intercepted; other packets, including a plain TextPacket, are sent
        // unchanged.
        if (packet instanceof GbTextPacket textPacket) {
            String playerLanguage = GbServerApi.getPlayerLanguage(player);
            if (playerLanguage == null) {
                player.sendMessage("错误！未知的语言文件");
                event.setCancelled();
                return;
            }

            String message = textPacket.message;

            BiMap<String, Object> baseLang = getLanguageConfig("baselang");
            BiMap<String, Object> targetLang = getLanguageConfig(playerLanguage);
            // Because a language with no file yields an empty map, this check mainly catches a
            // missing or empty lang folder.
            if (baseLang == null || targetLang == null) {
                System.out.println("出错！未找到基础语言文件 baselang.yml");
                event.setCancelled();
                return;
            }

            // Reverse lookup: the message text is matched against baselang values to get a key.
            // That key's text in the player's language, or the base text where the player's file
            // lacks it, is then filled with params.
            String bkey = baseLang.getKey(message);
            if (bkey != null) {
                // StrUtil.format fills {} placeholders from params in order, so "{} joined" with
                // params ["Steve"] becomes "Steve joined".
                player.sendMessage(TextFormat.colorize(StrUtil.format((String) targetLang.getOrDefault(bkey, message), textPacket.params)));
                event.setCancelled();
            } else {
                // Text with no baselang match is still formatted and sent, so untranslated
                // messages reach the player as written.
                player.sendMessage(TextFormat.colorize(StrUtil.format(message, textPacket.params)));
                event.setCancelled();
                System.out.println("未匹配语言: " + message);
            }
        }
    }

    public static class GbTextPacket extends TextPacket {
        /**
         * With the default empty array, StrUtil.format returns the template unchanged and leaves
         * any {} placeholders as they are.
         */
        public Object[] params = new Object[0];
    }
}
