// Stand-in for Bukkit's Player: what the server shows a player goes to the console under the player's name.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Player extends OfflinePlayer implements CommandSender {

    private Location location = new Location(Bukkit.getWorld("world"), 0, 64, 0);
    private Inventory openInventory;

    public Player(String name) {
        super(name);
    }

    private void show(String text) {
        Bukkit.getServer().show("[" + getName() + "] " + text);
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title: " + title + (subtitle.isEmpty() ? "" : " / " + subtitle));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound: " + sound);
    }

    public void setFoodLevel(int foodLevel) {
        show("food level: " + foodLevel);
    }

    public void setSaturation(float saturation) {
        show("saturation: " + saturation);
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.world();
    }

    public void teleport(Location location) {
        // No PlayerTeleportEvent is fired here, unlike Bukkit.
        this.location = location;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        show("opens " + inventory.getTitle() + " (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                show("  " + slot + ": " + meta.getDisplayName() + " " + meta.getLore());
            }
        }
    }

    public void closeInventory() {
        openInventory = null;
        show("closes the inventory");
    }

    public void kickPlayer(String message) {
        // No kick or quit event is fired here, unlike Bukkit, where listeners see PlayerKickEvent
        // and PlayerQuitEvent.
        Bukkit.getServer().quit(this);
        show("kicked: " + message);
    }
}
