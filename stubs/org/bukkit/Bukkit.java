// Stand-in for Bukkit's Bukkit: hands the plug-in's calls to the running stand-in server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {

    static Server server;

    public static Server getServer() {
        return server;
    }

    /**
     * Gives the server itself here, unlike Bukkit, which gives a BukkitScheduler.
     */
    public static Server getScheduler() {
        return server;
    }

    public static Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    public static World getWorld(String name) {
        return server.worlds.get(name);
    }

    public static Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(server.players.values());
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.players.containsKey(name) ? server.players.get(name) : new OfflinePlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player player : server.players.values()) {
            if (player.getUniqueId().equals(uuid)) return player;
        }
        return new OfflinePlayer(null, uuid);
    }

    public static void broadcastMessage(String message) {
        server.show("[Broadcast] " + message);
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        server.bossBars.add(bar);
        return bar;
    }

    public static Inventory createInventory(Object holder, int size, String title) {
        // The holder is ignored in this stub, unlike Bukkit, where getHolder returns it.
        return new Inventory(size, title);
    }
}
