package org.zenbevex.speedruntimer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class SpeedrunLeaderboardGUI implements Listener {

    private final FileConfiguration leaderboardData;

    public SpeedrunLeaderboardGUI(FileConfiguration leaderboardData) {
        this.leaderboardData = leaderboardData;
    }

    public void openLeaderboardGUI(Player player) {
        // Create a 27-slot inventory (3 rows)
        Inventory gui = Bukkit.createInventory(null, 27, ChatColor.BOLD + "🏁 Top 10 Speedrunners");

        // Get leaderboard data and sort it
        ConfigurationSection playersSection = leaderboardData.getConfigurationSection("players");
        // Only a missing "players" section stops here; a section with no keys still opens an empty
        // GUI.
        if (playersSection == null) {
            player.sendMessage(ChatColor.RED + "Leaderboard is empty.");
            return;
        }

        // Sort players by time (ascending)
        List<String> sortedPlayers = playersSection.getKeys(false).stream()
                .sorted(Comparator.comparingLong(name -> leaderboardData.getLong("players." + name + ".time")))
                .limit(10) // Limit to top 10
                .collect(Collectors.toList());

        // Add player heads to the GUI
        for (int i = 0; i < sortedPlayers.size(); i++) {
            // At most ten entries fill slots 9 to 18, so the tenth lands in the first slot of the
            // third row.
            String playerName = sortedPlayers.get(i);
            long time = leaderboardData.getLong("players." + playerName + ".time");

            String uuidStr = leaderboardData.getString("players." + playerName + ".uuid");
            // A malformed stored UUID makes UUID.fromString throw, which stops the whole GUI from
            // opening; from a click this is caught and logged below.
            UUID uuid = uuidStr != null ? UUID.fromString(uuidStr) : null;

            // Format time as HH:MM:SS.milliseconds
            long hours = time / 3600000;
            // Worked example: 3723456 ms gives 1 h, 2 min, 3 s and 456 ms, shown as 01:02:03.456.
            // Hours never wrap, so runs over 99 hours widen the field.
            long minutes = (time % 3600000) / 60000;
            long seconds = (time % 60000) / 1000;
            long milliseconds = time % 1000;

            // Create player head item
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();

            // Set the owner by UUID, fall back to name if no UUID is stored
            OfflinePlayer offlinePlayer;
            if (uuid != null) {
                offlinePlayer = Bukkit.getOfflinePlayer(uuid);
            } else {
                offlinePlayer = Bukkit.getOfflinePlayer(playerName);
            }

            meta.setOwningPlayer(offlinePlayer);
            meta.setDisplayName(ChatColor.GOLD.toString() + (i + 1) + ". " + playerName);

            // Set lore with time information
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + String.format("Time: %02d:%02d:%02d.%03d",
                            hours, minutes, seconds, milliseconds)
            ));

            head.setItemMeta(meta);

            // Place heads starting in the second row
            gui.setItem(i + 9, head);
        }

        // Open the inventory for the player
        player.openInventory(gui);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Both menus are recognised only by exact title text, colour code included, so this title
        // must stay identical to the one created in openLeaderboardGUI.
        try {
            // First, check if this is one of our GUIs
            if (event.getView().getTitle().equals(ChatColor.BOLD + "🏁 Top 10 Speedrunners")) {
                // Prevent any interaction with the leaderboard GUI
                event.setCancelled(true);
                return;
            }

            // If not our GUI, skip processing
            if (!event.getView().getTitle().equals(ChatColor.BOLD + "exampleuser's SpeedrunTimer Main Menu:")) {
                return;
            }

            // Only proceed if the clicker is a player
            if (!(event.getWhoClicked() instanceof Player)) {
                return;
            }

            Player player = (Player) event.getWhoClicked();

            // Cancel the event when a non-empty slot of the main menu is clicked
            if (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR) {
                event.setCancelled(true);
            }

            // Handle specific menu item clicks
            switch (event.getRawSlot()) {
                // This case runs even when slot 29 is empty, because the switch does not depend on
                // the cancel check above.
                case 29: // Leaderboard menu item
                    openLeaderboardGUI(player);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Log any unexpected errors
            Bukkit.getLogger().severe("Error in InventoryClickEvent:");
            e.printStackTrace();
        }
    }

    /**
     * No owner is set, so the item shows the default player head.
     */
    public static ItemStack createLeaderboardMenuItem() {
        ItemStack leaderboard = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta leaderboardMeta = leaderboard.getItemMeta();
        leaderboardMeta.setDisplayName(ChatColor.BLUE.toString() + ChatColor.BOLD + "Top 10 Speedruns");
        leaderboardMeta.setLore(Arrays.asList(
                ChatColor.GRAY + "View top speedrun records"
        ));
        leaderboard.setItemMeta(leaderboardMeta);
        return leaderboard;
    }
}
