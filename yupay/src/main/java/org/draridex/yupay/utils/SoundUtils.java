/*
 * Resolves sound keys to Bukkit Sound constants under two naming schemes and plays them to
 * players. The static initializer tests whether the enum has ENTITY_PLAYER_LEVELUP to pick the
 * primary scheme. getCompatibleSound tries that scheme's mapping first, then the other one, and
 * caches every sound it finds in a static map. The play helpers pass fixed volume and pitch to
 * playSound, which uses playFallbackSound when a key resolves to null and logs failures through
 * the plugin's message manager.
 */
package org.draridex.yupay.utils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.draridex.yupay.Yupay;

/**
 * 声音兼容性工具类
 * 自动处理不同版本间声音名称的差异
 */
public class SoundUtils {

    // 声音缓存，提高性能
    private static final Map<String, Sound> SOUND_CACHE = new HashMap<>();

    // 是否使用新版本声音系统（1.9+）
    private static boolean isNewVersion = false;

    /**
     * This runs once at class initialization, before the static block. If getInstance returns null
     * then, the block's log call throws a NullPointerException, which it does not catch, and the
     * class fails to initialize.
     */
    private static Yupay plugin = Yupay.getInstance();

    static {
        // 检测服务器版本
        try {
            // 尝试访问新版本的声音枚举值
            Sound.valueOf("ENTITY_PLAYER_LEVELUP");
            // Enum.valueOf throws IllegalArgumentException for an unknown name, so this line is
            // reached only when the newer constant exists.
            isNewVersion = true;
            Bukkit.getLogger().info(plugin.getMessageManager().getLogMessage("log-sound-version-detected", "version", "1.9+"));
        } catch (IllegalArgumentException e) {
            isNewVersion = false;
            Bukkit.getLogger().info(plugin.getMessageManager().getLogMessage("log-sound-version-detected", "version", "1.8"));
        }
    }

    /**
     * 获取兼容的声音对象
     * @param soundKey 声音键名
     * @return 对应的 Sound 对象，如果找不到则返回 null
     */
    public static Sound getCompatibleSound(String soundKey) {
        // 先检查缓存
        if (SOUND_CACHE.containsKey(soundKey)) {
            // The cache is keyed on the raw key, so "click" and "CLICK" get separate entries that
            // resolve to the same sound.
            return SOUND_CACHE.get(soundKey);
        }

        Sound sound = null;

        try {
            // For example, "LEVEL_UP" becomes ENTITY_PLAYER_LEVELUP on a newer server, and
            // "BLOCK_CHEST_OPEN" becomes CHEST_OPEN on an older one.
            if (isNewVersion) {
                // 1.9+ 版本
                sound = getSoundForNewVersion(soundKey);
            } else {
                // 1.8 版本
                sound = getSoundForOldVersion(soundKey);
            }
        } catch (IllegalArgumentException e) {
            // 如果在主版本找不到，尝试在另一个版本查找
            try {
                // Handles names the primary mapping could not resolve. For example, if
                // BLOCK_NOTE_BLOCK_PLING is missing on a server detected as newer, the older
                // mapping tries NOTE_PLING.
                if (isNewVersion) {
                    // 在1.9+环境中尝试获取旧版本声音
                    sound = getSoundForOldVersion(soundKey);
                } else {
                    // 在1.8环境中尝试获取新版本声音
                    sound = getSoundForNewVersion(soundKey);
                }
            } catch (IllegalArgumentException e2) {
                // 如果两个版本都找不到，记录警告
                String errorMsg = plugin.getMessageManager().getLogMessage("log-sound-not-found", "sound", soundKey);
                // The sound stays null here, so the caller receives null.
                Bukkit.getLogger().warning(errorMsg);
            }
        }

        // 缓存找到的声音
        if (sound != null) {
            // Misses are not cached, so a key that fails both lookups is looked up again, and
            // warned about again, on every call.
            SOUND_CACHE.put(soundKey, sound);
        }

        return sound;
    }

    /**
     * 新版本 (1.9+) 声音映射
     */
    private static Sound getSoundForNewVersion(String soundKey) {
        // Only the short legacy-style keys are translated. Any other key, including a modern name,
        // goes to Sound.valueOf upper-cased, which throws if the constant is missing.
        switch (soundKey.toUpperCase()) {
            case "LEVEL_UP":
                return Sound.valueOf("ENTITY_PLAYER_LEVELUP");
            case "ORB_PICKUP":
                return Sound.valueOf("ENTITY_EXPERIENCE_ORB_PICKUP");
            case "NOTE_PLING":
                return Sound.valueOf("BLOCK_NOTE_BLOCK_PLING");
            case "NOTE_BASS":
                return Sound.valueOf("BLOCK_NOTE_BLOCK_BASS");
            case "CLICK":
                return Sound.valueOf("UI_BUTTON_CLICK");
            case "CHEST_OPEN":
                return Sound.valueOf("BLOCK_CHEST_OPEN");
            case "CHEST_CLOSE":
                return Sound.valueOf("BLOCK_CHEST_CLOSE");
            case "HURT_FLESH":
                return Sound.valueOf("ENTITY_PLAYER_HURT");
            case "ANVIL_BREAK":
                return Sound.valueOf("BLOCK_ANVIL_BREAK");
            case "ANVIL_USE":
                return Sound.valueOf("BLOCK_ANVIL_USE");
            case "FIREWORK_BLAST":
                return Sound.valueOf("ENTITY_FIREWORK_BLAST");
            case "ITEM_PICKUP":
                return Sound.valueOf("ENTITY_ITEM_PICKUP");
            default:
                // 尝试直接获取
                return Sound.valueOf(soundKey.toUpperCase());
        }
    }

    /**
     * 旧版本 (1.8) 声音映射
     */
    private static Sound getSoundForOldVersion(String soundKey) {
        // Accepts both the modern and the legacy spelling of the same twelve sounds, and maps each
        // to its legacy constant.
        switch (soundKey.toUpperCase()) {
            case "ENTITY_PLAYER_LEVELUP":
            case "LEVEL_UP":
                return Sound.valueOf("LEVEL_UP");
            case "ENTITY_EXPERIENCE_ORB_PICKUP":
            case "ORB_PICKUP":
                return Sound.valueOf("ORB_PICKUP");
            case "BLOCK_NOTE_BLOCK_PLING":
            case "NOTE_PLING":
                return Sound.valueOf("NOTE_PLING");
            case "BLOCK_NOTE_BLOCK_BASS":
            case "NOTE_BASS":
                return Sound.valueOf("NOTE_BASS");
            case "UI_BUTTON_CLICK":
            case "CLICK":
                return Sound.valueOf("CLICK");
            case "BLOCK_CHEST_OPEN":
            case "CHEST_OPEN":
                return Sound.valueOf("CHEST_OPEN");
            case "BLOCK_CHEST_CLOSE":
            case "CHEST_CLOSE":
                return Sound.valueOf("CHEST_CLOSE");
            case "ENTITY_PLAYER_HURT":
            case "HURT_FLESH":
                return Sound.valueOf("HURT_FLESH");
            case "BLOCK_ANVIL_BREAK":
            case "ANVIL_BREAK":
                return Sound.valueOf("ANVIL_BREAK");
            case "BLOCK_ANVIL_USE":
            case "ANVIL_USE":
                return Sound.valueOf("ANVIL_USE");
            case "ENTITY_FIREWORK_BLAST":
            case "FIREWORK_BLAST":
                return Sound.valueOf("FIREWORK_BLAST");
            case "ENTITY_ITEM_PICKUP":
            case "ITEM_PICKUP":
                return Sound.valueOf("ITEM_PICKUP");
            default:
                // 尝试直接获取
                return Sound.valueOf(soundKey.toUpperCase());
        }
    }

    /**
     * 播放成功音效
     * @param player 玩家
     */
    public static void playSuccessSound(Player player) {
        playSound(player, "NOTE_PLING", 1.0f, 1.0f);
    }

    /**
     * 播放错误音效
     * @param player 玩家
     */
    public static void playErrorSound(Player player) {
        // A pitch of 0.5 plays the bass note lower than the success sound at 1.0.
        playSound(player, "NOTE_BASS", 1.0f, 0.5f);
    }

    /**
     * 播放升级音效
     * @param player 玩家
     */
    public static void playLevelUpSound(Player player) {
        playSound(player, "LEVEL_UP", 1.0f, 1.0f);
    }

    /**
     * 播放拾取音效
     * @param player 玩家
     */
    public static void playOrbPickupSound(Player player) {
        playSound(player, "ORB_PICKUP", 1.0f, 1.0f);
    }

    /**
     * 播放点击音效
     * @param player 玩家
     */
    public static void playClickSound(Player player) {
        // A volume of 0.3 makes the click quieter than the other helper sounds, which all use 1.0.
        playSound(player, "CLICK", 0.3f, 1.0f);
    }

    /**
     * 播放箱子打开音效
     * @param player 玩家
     */
    public static void playChestOpenSound(Player player) {
        playSound(player, "CHEST_OPEN", 1.0f, 1.0f);
    }

    /**
     * 播放箱子关闭音效
     * @param player 玩家
     */
    public static void playChestCloseSound(Player player) {
        playSound(player, "CHEST_CLOSE", 1.0f, 1.0f);
    }

    /**
     * 播放自定义声音
     * @param player 玩家
     * @param soundKey 声音键名
     * @param volume 音量
     * @param pitch 音调
     */
    public static void playSound(Player player, String soundKey, float volume, float pitch) {
        // A null player is ignored silently, with no log entry.
        if (player == null) {
            return;
        }

        try {
            Sound sound = getCompatibleSound(soundKey);
            if (sound != null) {
                // The sound is played at the player's own location, so only that player hears it.
                player.playSound(player.getLocation(), sound, volume, pitch);
            } else {
                // 如果找不到音效，尝试播放默认音效
                playFallbackSound(player, soundKey, volume, pitch);
            }
        } catch (Exception e) {
            // 捕获所有异常并记录
            String errorMsg = plugin.getMessageManager().getLogMessage(
                    "log-sound-play-failed", "sound", soundKey, "error", e.getMessage());
            // Any exception from the lookup or from playback is logged here rather than passed to
            // the caller. The message comes from getMessage, which uses String.valueOf, so a null
            // exception message shows as "null".
            Bukkit.getLogger().warning(errorMsg);
        }
    }

    /**
     * 播放备用音效
     */
    private static void playFallbackSound(Player player, String soundKey, float volume, float pitch) {
        try {
            // 根据soundKey的语义选择合适的备用音效
            if (soundKey.contains("SUCCESS") || soundKey.contains("PLING")) {
                // The fallback is chosen by a case-sensitive substring test on the original key.
                // For example, "SUCCESS_CHIME" gets NOTE_PLING and "error_beep" gets ORB_PICKUP.
                // Any exception thrown here is swallowed by the empty catch below.
                player.playSound(player.getLocation(), getCompatibleSound("NOTE_PLING"), volume, pitch);
            } else if (soundKey.contains("ERROR") || soundKey.contains("BASS")) {
                player.playSound(player.getLocation(), getCompatibleSound("NOTE_BASS"), volume, pitch);
            } else {
                // 通用备用音效
                player.playSound(player.getLocation(), getCompatibleSound("ORB_PICKUP"), volume, pitch);
            }
        } catch (Exception e) {
            // 如果连备用音效都失败，则静默失败
        }
    }

    /**
     * 获取当前服务器版本信息
     */
    public static String getServerVersion() {
        // Returns the text after the last dot of the server class's package name, so "a.b.c"
        // yields "c". With no dot, lastIndexOf gives -1 and the whole name is returned.
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    /**
     * 检查是否为新版本服务器
     */
    public static boolean isNewVersion() {
        // Holds the value fixed by the static initializer; nothing in this class changes it
        // afterwards.
        return isNewVersion;
    }
}
