// Stand-in for Bukkit's InventoryClickEvent: a click on a slot of the player's open inventory, which is also its view.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

    private final Inventory view;
    private final int rawSlot;

    public InventoryClickEvent(Player player, Inventory view, int rawSlot) {
        super(player);
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public Inventory getView() {
        return view;
    }

    public Player getWhoClicked() {
        return getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ItemStack getCurrentItem() {
        // Slots past this inventory give null; Bukkit reads the player's inventory there.
        return rawSlot < view.getSize() ? view.getItem(rawSlot) : null;
    }
}
