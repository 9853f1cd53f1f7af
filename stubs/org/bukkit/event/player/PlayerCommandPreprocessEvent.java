// Stand-in for Bukkit's PlayerCommandPreprocessEvent: fired before a player's command runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerCommandPreprocessEvent extends Event {
    public PlayerCommandPreprocessEvent(Player player) {
        super(player);
    }
}
