package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Player: an online player of the stand-in server, whose chat and sounds are
 * printed as "[name] ...". Ops have every permission, others none.
 */
public class Player implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private boolean op;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public Location getLocation() {
        return new Location();
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + "] sound " + sound.name());
    }

    public Spigot spigot() {
        return new Spigot();
    }

    /** Component chat: prints the text and, for a clickable component, its link. */
    public class Spigot {
        public void sendMessage(BaseComponent component) {
            String link = component.getClickEvent() == null ? "" : " <" + component.getClickEvent().getValue() + ">";
            Player.this.sendMessage(component.toLegacyText() + link);
        }
    }
}
