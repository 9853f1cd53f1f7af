// Stand-in for Bukkit's EntityPortalEnterEvent: the entity is a player.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class EntityPortalEnterEvent extends Event {
    public EntityPortalEnterEvent(Player player) {
        super(player);
    }

    public Player getEntity() {
        return getPlayer();
    }
}
