package org.draridex.yupay.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.draridex.yupay.Yupay;

/**
 * 消息管理器，支持占位符替换
 */
public class MessageManager {

    private final Yupay plugin;
    private final FileConfiguration messagesConfig;

    public MessageManager(Yupay plugin, FileConfiguration messagesConfig) {
        this.plugin = plugin;
        this.messagesConfig = messagesConfig;
    }

    /**
     * 获取消息，自动处理占位符
     * @param key 消息键
     * @param placeholders 占位符数组，格式：key1, value1, key2, value2...
     * @return 处理后的消息
     */
    public String getMessage(String key, Object... placeholders) {
        // A missing key and a key whose value is empty both fall through to the error text below.
        String message = messagesConfig.getString(key, "");

        if (message.isEmpty()) {
            // The returned text names the key, so a gap in the messages config shows up in chat
            // instead of as a blank line.
            return "&c消息配置缺失: " + key;
        }

        // 简单的占位符替换
        Pattern pattern = Pattern.compile("\\{([^}]+)\\}");
        Matcher matcher = pattern.matcher(message);
        StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            String placeholder = matcher.group(1);
            String replacement = "";

            // 查找对应的占位符值
            for (int i = 0; i < placeholders.length; i += 2) {
                // Placeholders are read as name/value pairs. A trailing name with no value is
                // ignored, the first matching pair wins, and a {name} with no pair becomes an
                // empty string.
                if (i + 1 < placeholders.length && placeholder.equals(String.valueOf(placeholders[i]))) {
                    replacement = String.valueOf(placeholders[i + 1]);
                    break;
                }
            }

            // Quoting is needed because appendReplacement treats $ and \ in the value as group
            // references and escapes.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }

        // Copies the text after the last placeholder, or the whole message if there was none.
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * 发送消息给玩家，自动添加前缀
     * @param sender 发送者
     * @param key 消息键
     * @param placeholders 占位符
     */
    public void sendMessage(CommandSender sender, String key, Object... placeholders) {
        // The prefix also goes through getMessage, so a missing prefix key puts its error text in
        // front of every message.
        String prefix = getMessage("prefix");
        String message = getMessage(key, placeholders);
        MessageUtils.sendMessage(sender, prefix + message);
    }

    /**
     * 发送消息给玩家，不添加前缀
     * @param sender 发送者
     * @param key 消息键
     * @param placeholders 占位符
     */
    public void sendRawMessage(CommandSender sender, String key, Object... placeholders) {
        String message = getMessage(key, placeholders);
        MessageUtils.sendMessage(sender, message);
    }

    /**
     * 发送JSON消息（可点击）
     * @param sender 发送者
     * @param component JSON组件
     */
    public void sendJsonMessage(CommandSender sender, TextComponent component) {
        MessageUtils.sendJsonMessage(sender, component);
    }

    /**
     * 创建二维码点击组件
     * @param amount 金额
     * @param qrUrl 二维码URL
     * @return JSON组件
     */
    public TextComponent createQRCodeComponent(double amount, String qrUrl) {
        String text = getMessage("qr-text", "amount", amount);
        String hover = getMessage("qr-hover");
        return MessageUtils.createClickableText(text, hover, qrUrl);
    }

    /**
     * 获取纯文本消息（用于日志）
     * @param key 消息键
     * @param placeholders 占位符
     * @return 纯文本消息
     */
    public String getLogMessage(String key, Object... placeholders) {
        String message = getMessage(key, placeholders);
        // Only lowercase codes are stripped. For example, "&aPaid &l5" becomes "Paid 5", but
        // "&APaid" is left unchanged.
        return message.replaceAll("&[0-9a-fk-or]", ""); // 移除颜色代码
    }
}
