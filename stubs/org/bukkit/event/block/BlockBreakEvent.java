// Stand-in for Bukkit's BlockBreakEvent.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockBreakEvent extends Event {
    /**
     * Unlike Bukkit's, holds no block.
     */
    public BlockBreakEvent(Player player) {
        super(player);
    }
}
