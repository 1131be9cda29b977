/*
 * Static helpers that send chat text to a command sender with & colour codes translated, and that
 * build clickable link components for players.
 */
package org.draridex.yupay.utils;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * 消息发送工具类
 */
public class MessageUtils {

    /**
     * 发送消息，& 颜色代码会被转换
     */
    public static void sendMessage(CommandSender sender, String message) {
        // For example, "&aPaid" arrives as green "Paid"; a & that is not followed by a colour or
        // format code is left as it is.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    /**
     * 发送JSON消息。Only players can show a component; any other sender gets its plain text.
     */
    public static void sendJsonMessage(CommandSender sender, TextComponent component) {
        if (sender instanceof Player) {
            ((Player) sender).spigot().sendMessage(component);
        } else {
            // The console and other non-player senders get the text without its click or hover
            // actions.
            sender.sendMessage(component.toPlainText());
        }
    }

    /**
     * 创建可点击文本：点击打开链接，悬停显示提示
     */
    public static TextComponent createClickableText(String text, String hover, String url) {
        // Colour codes are translated first and then parsed into child components, so the colours
        // survive inside the clickable component.
        TextComponent component = new TextComponent(TextComponent.fromLegacyText(
                ChatColor.translateAlternateColorCodes('&', text)));
        component.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new Text(ChatColor.translateAlternateColorCodes('&', hover))));
        return component;
    }
}
