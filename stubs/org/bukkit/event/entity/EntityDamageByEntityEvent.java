// Stand-in for Bukkit's EntityDamageByEntityEvent: the entity is a player.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class EntityDamageByEntityEvent extends Event {
    public EntityDamageByEntityEvent(Player player) {
        super(player);
    }

    public Player getEntity() {
        return getPlayer();
    }
}
