/*
 * Runs a speedrun timer as a Bukkit plugin. A menu opened by /speedrun starts, pauses, resumes or
 * stops a run, and a boss bar shown to online players displays the elapsed time, refreshed each
 * tick. The run state (startTime, pauseTime, timerRunning, timerPaused) is shared by the menu
 * handler, the tick task, the join, move and damage handlers and the End portal handler, and is
 * written to timer.yml so a running timer survives a restart. Entering a portal while in the End
 * finishes the run: the time is checked against the player's best in leaderboard.yml, everyone is
 * kicked with the result, and the state is reset.
 */
package org.zenbevex.speedruntimer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPortalEnterEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.zenbevex.speedruntimer.bStats.Metrics;

public final class SpeedRunTimer extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {

    /**
     * Null until a run starts or a running timer is restored from timer.yml, which is why
     * onJoinEvent checks it before use.
     */
    private BossBar bossBar;
    /**
     * Wall-clock milliseconds the run counts from; moved forward on resume so paused spans are not
     * counted.
     */
    private long startTime;
    private boolean timerRunning;
    /**
     * Only meaningful while timerPaused is true; it keeps its old value after a resume.
     */
    private long pauseTime; // Variable to store the time at which the timer was paused
    private boolean timerPaused;
    private FileConfiguration config;

    /**
     * When false and no timer is running, onBlockBreak cancels block breaks; set from config by
     * LobbySettings and cleared when the countdown reaches GO.
     */
    boolean allowPlayerBlock = true;


    private File timerFile;
    private FileConfiguration timerData;

    /**
     * Players who ran /speedrun within the last tick; onPlayerMove does not freeze them during a
     * pause.
     */
    private final Set<Player> playersExecutingCommand = new HashSet<>();

    private File leaderboardFile;
    private SpeedrunLeaderboardGUI leaderboardGUI;
    private FileConfiguration leaderboardData;
    /**
     * Guards the End portal finish so a run is recorded once; starting true means entering a
     * portal before any run does nothing.
     */
    private boolean gameEnded = true;

    @Override
    public void onEnable() {




        // Load the configuration
        loadConfig();
        // Must follow loadConfig, because restoring a running timer reads the boss bar colour from
        // config.
        loadTimerData();
        loadLeaderboardData();

        // The plugin instance is both the /speedrun executor and the listener for its own event
        // handlers.
        getCommand("speedrun").setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);

        // Built after loadLeaderboardData so it receives the loaded leaderboard data, and
        // registered as a separate listener.
        leaderboardGUI = new SpeedrunLeaderboardGUI(leaderboardData);
        getServer().getPluginManager().registerEvents(leaderboardGUI, this);

        // Initialize the plugin

        if (!config.getBoolean("createWorldBoder")) {
            // With createWorldBoder false the border goes straight to the game size (default
            // 50000); otherwise players start inside a lobby border (default 10) that
            // startCountdown widens to gameBorder when the run begins.
            Bukkit.getWorld("world").getWorldBorder().setSize(config.getInt("gameBorder", 50000)); // Set world border size from config
        }
        else Bukkit.getWorld("world").getWorldBorder().setSize(config.getInt("lobbyBorder", 10)); // Set world border size from config

        // Applies the lobby rules at startup: block-break permission from config and, if no run is
        // active, daytime.
        LobbySettings();


        // bStats metrics with one custom line chart reporting the online player count.
        Metrics metrics = new Metrics(this);



        metrics.addCustomChart(new Metrics.SingleLineChart("players", () -> {
            return Bukkit.getOnlinePlayers().size(); // Number of users
        }));

        // Load the timer data
        startTime = timerData.getLong("startTime", 0);
        pauseTime = timerData.getLong("pauseTime", 0);
        timerRunning = timerData.getBoolean("timerRunning", false);
        timerPaused = timerData.getBoolean("timerPaused", false);

        // If the timer was running, recreate the boss bar
        if (timerRunning) {
            // Load the boss bar color from the config
            String bossBarColorName = config.getString("bossBarColor", "BLUE");
            BarColor bossBarColor = BarColor.valueOf(bossBarColorName);

            bossBar = Bukkit.createBossBar("Timer: 00:00:00:000", bossBarColor, BarStyle.SOLID);
            bossBar.setProgress(1.0);
            bossBar.setVisible(true);

            // Add online players to the boss bar
            for (Player player : Bukkit.getOnlinePlayers()) {
                bossBar.addPlayer(player);
            }

            // Start the boss bar update task
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (timerRunning) {
                        updateBossBar();
                    } else {
                        bossBar.removeAll();
                        cancel();
                    }
                }
            }.runTaskTimer(this, 0, 1L); // Update every tick (50ms)
        }
    }

    @Override
    public void onDisable() {
        // Save the timer data
        saveTimerData();
    }
    /**
     * Makes sure the data folder exists, copies the bundled config.yml there only when none is
     * present so edits are kept, then loads it into the config field.
     */
    private void loadConfig() {
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs(); // Create the plugin data folder if it doesn't exist
        }

        File configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            saveResource("config.yml", false); // Save the default config if it doesn't exist
        }

        config = YamlConfiguration.loadConfiguration(configFile);
    }


    /**
     * Dispatches clicks in the /speedrun menu by raw slot; the slot numbers must match the ones
     * filled in onCommand. Exceptions are caught and logged with a stack trace instead of being
     * thrown out of the handler.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        try {
            // The menu is recognised only by this exact title, so it must stay identical to the
            // title used in onCommand.
            if (!event.getView().getTitle().equals(ChatColor.BOLD + "Juniper's SpeedrunTimer Main Menu:"))
                return;

            if (!(event.getWhoClicked() instanceof Player))
                return;

            Player p = (Player) event.getWhoClicked();

            // Clicks on menu items are cancelled so the items cannot be taken out; clicks on empty
            // slots are left alone.
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) {
                // Do not cancel the event if the item is empty or null
            } else {
                event.setCancelled(true);
            }

            // Raw slots 0 to 44 are the menu itself, so clicks in the player's own inventory below
            // it get higher numbers and match no case.
            switch (event.getRawSlot()) {
                case 11:
                    // timerRunning only becomes true when the countdown reaches createBossBar,
                    // which also sets startTime again at that moment.
                    if (!timerRunning) {
                        timerPaused = false;
                        startTime = System.currentTimeMillis();
                        gameEnded = false;
                        startCountdown(p, 3);
                        if (config.getBoolean("refillPlayersHunger")) {
                            for (Player player : Bukkit.getOnlinePlayers()) {
                                player.setFoodLevel(20);
                                player.setSaturation(20f);
                                player.sendMessage(ChatColor.GRAY + "[Juniper's Speedrun Timer] Your hunger and saturation have been filled up!");
                            }
                        }
                        p.closeInventory();
                    } else {
                        p.sendMessage(ChatColor.RED + "[Speedrun Timer] Wrong button :) ");
                    }
                    break;
                case 13:
                    if (timerRunning) {
                        // Pausing records the moment and saves the state so a restart keeps the
                        // paused time; the tick task then shows PAUSED instead of a time.
                        if (!timerPaused) {
                            timerPaused = true;
                            pauseTime = System.currentTimeMillis(); // Store the current time when the speedrun is paused
                            saveTimerData();
                            Bukkit.broadcastMessage(ChatColor.RED + "[Juniper's Speedrun Timer] !!! The Speedrun has paused !!!");
                            bossBar.setTitle("PAUSED"); // Set the boss bar title to "Paused"
                            if (config.getBoolean("DoPrompts")) {
                                for (Player player : Bukkit.getOnlinePlayers()) {
                                    player.sendTitle(ChatColor.RED + "Speedrun have been paused!", "", 10, 70, 20);
                                    player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                                }
                            }
                        } else {
                            timerPaused = false;
                            // Example: started at 10,000, paused at 70,000 (60,000 elapsed),
                            // resumed at 100,000; startTime becomes 40,000, so elapsed at resume
                            // is again 60,000.
                            startTime += System.currentTimeMillis() - pauseTime; // Add the time passed during pause to the startTime
                            Bukkit.broadcastMessage(ChatColor.RED + "[Juniper's Speedrun Timer] The Speedrun has resumed!");
                            p.closeInventory();
                            if (config.getBoolean("DoPrompts")) {
                                for (Player player : Bukkit.getOnlinePlayers()) {
                                    player.sendTitle(ChatColor.RED + "The Speedrun have resumed!", "", 10, 70, 20);
                                    player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                                }
                            }
                        }
                    } else {
                        p.sendMessage("[Juniper's Speedrun Timer] Timer is not running.");
                    }
                    break;
                case 15:
                    // Stopping clears viewers and flags and sets gameEnded so a later portal entry
                    // records nothing; the tick task sees timerRunning false on its next run and
                    // cancels itself.
                    if (timerRunning) {
                        bossBar.removeAll();
                        timerRunning = false;
                        timerPaused = false;
                        gameEnded = true;
                        saveTimerData();
                        if (config.getBoolean("DoPrompts")) {
                            for (Player player : Bukkit.getOnlinePlayers()) {
                                player.sendTitle(ChatColor.RED + "The Speedrun have ended!", "", 10, 70, 20);
                                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                            }
                        }
                    }
                    break;
                case 30:
                    p.closeInventory();
                    p.sendMessage("[Juniper's Speedrun Timer] Join the developer's discord: " + ChatColor.LIGHT_PURPLE + ChatColor.BOLD + "https://chat.example/invite");
                    break;
                case 31:
                    // The click was already cancelled above, so the ender pearl stays in the menu
                    // while the leaderboard opens.
                    leaderboardGUI.openLeaderboardGUI(p);
                    break;
                case 32:
                    p.closeInventory();
                    Bukkit.broadcastMessage("[Juniper's Speedrun Timer] " + ChatColor.AQUA + "Feel free to donate the developer any amount!" + " ❤" + ChatColor.BOLD + " https://donate.example/juniper");

            }
        } catch (Exception e) {
            Bukkit.getLogger().severe("An error occurred while processing InventoryClickEvent:");
            Logger.getLogger("If you're still having issues then restart the server or report it to the developer! -> https://chat.example/invite");
            e.printStackTrace();
        }
    }



    /**
     * Creates an empty timer.yml when absent, so the defaults give a stopped, unpaused timer on
     * first start, then restores the saved run. A restored running timer gets a new boss bar and
     * tick task, because neither is stored in the file.
     */
    private void loadTimerData() {
        timerFile = new File(getDataFolder(), "timer.yml");
        if (!timerFile.exists()) {
            try {
                timerFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        timerData = YamlConfiguration.loadConfiguration(timerFile);
        startTime = timerData.getLong("startTime", 0);
        pauseTime = timerData.getLong("pauseTime", 0);
        timerRunning = timerData.getBoolean("timerRunning", false);
        timerPaused = timerData.getBoolean("timerPaused", false);
        gameEnded = !timerRunning; // A run that was going on can still be finished

        // If the timer was running, recreate the boss bar
        if (timerRunning) {
            // Load the boss bar color from the config
            String bossBarColorName = config.getString("bossBarColor", "BLUE");
            // BarColor.valueOf throws IllegalArgumentException unless bossBarColor is the exact
            // name of a BarColor constant, so a lowercase value such as blue fails.
            BarColor bossBarColor = BarColor.valueOf(bossBarColorName);

            bossBar = Bukkit.createBossBar("Timer: 00:00:00:000", bossBarColor, BarStyle.SOLID);
            bossBar.setProgress(1.0);
            bossBar.setVisible(true);

            // Add online players to the boss bar
            for (Player player : Bukkit.getOnlinePlayers()) {
                bossBar.addPlayer(player);
            }

            // Start the boss bar update task
            new BukkitRunnable() {
                @Override
                public void run() {
                    // The task stays alive only while timerRunning; on the first tick after a run
                    // stops it clears the bar's viewers and cancels itself, so nothing else needs
                    // a handle to it.
                    if (timerRunning) {
                        updateBossBar();
                    } else {
                        bossBar.removeAll();
                        cancel();
                    }
                }
            }.runTaskTimer(this, 0, 1L); // Update every tick (50ms)
        }
    }

    /**
     * Writes the four run fields to timer.yml; gameEnded is not stored and loadTimerData derives
     * it from timerRunning. A failed save is printed and the in-memory state is kept.
     */
    private void saveTimerData() {
        try {
            timerData.set("startTime", startTime);
            timerData.set("pauseTime", pauseTime);
            timerData.set("timerRunning", timerRunning);
            timerData.set("timerPaused", timerPaused);
            timerData.save(timerFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each player running /speedrun gets a freshly built 45-slot menu; other senders get false,
     * which makes Bukkit show the command's usage message.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            LobbySettings();

            // Store the player who executed the command
            playersExecutingCommand.add((Player) sender);

            // Remove the player from the set after the next tick
            Bukkit.getScheduler().runTaskLater(this, () -> playersExecutingCommand.remove(sender), 1L);

            Player player = (Player) sender;

            // The title doubles as the menu's identifier in onInventoryClick, and the slots filled
            // below are the ones that handler switches on.
            Inventory inv = Bukkit.createInventory(player, 45, ChatColor.BOLD + "Juniper's SpeedrunTimer Main Menu:");

            ItemStack StartSpeedrun = new ItemStack(Material.DIAMOND_SWORD);
            ItemMeta startSpeedrun = StartSpeedrun.getItemMeta();
            startSpeedrun.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Start Speedrun");
            startSpeedrun.setLore(Arrays.asList(ChatColor.GRAY + "Start the speedrun timer!"));
            StartSpeedrun.setItemMeta(startSpeedrun);
            inv.setItem(11, StartSpeedrun);

            ItemStack PauseSpeedrun = new ItemStack(Material.GOLD_INGOT);
            ItemMeta pauseSpeedrun = PauseSpeedrun.getItemMeta();
            pauseSpeedrun.setDisplayName(ChatColor.YELLOW + "" + ChatColor.BOLD + "Pause/Resume Speedrun");
            pauseSpeedrun.setLore(Arrays.asList(ChatColor.GRAY + "Pause speedrun timer!"));
            PauseSpeedrun.setItemMeta(pauseSpeedrun);
            inv.setItem(13, PauseSpeedrun);

            ItemStack StopSpeedrun = new ItemStack(Material.DRAGON_EGG);
            ItemMeta stopSpeedrun = StopSpeedrun.getItemMeta();
            stopSpeedrun.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "Stop Speedrun");
            stopSpeedrun.setLore(Arrays.asList(ChatColor.RED + "Stop the timer, THIS CHANGE IS IRREVERSIBLE"));
            StopSpeedrun.setItemMeta(stopSpeedrun);
            inv.setItem(15, StopSpeedrun);

            ItemStack DiscordGUI = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta discordSkull = (SkullMeta) DiscordGUI.getItemMeta();
            discordSkull.setOwningPlayer(player); // Provide the player that the skull will belong to
            ItemMeta discordGUI = DiscordGUI.getItemMeta();
            discordGUI.setDisplayName(ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "Discord");
            discordGUI.setLore(Arrays.asList(ChatColor.GRAY + "Join the developer's discord :D"));
            DiscordGUI.setItemMeta(discordGUI);
            inv.setItem(30, DiscordGUI);

            ItemStack Paypal = new ItemStack(Material.EMERALD);
            ItemMeta paypal = Paypal.getItemMeta();
            paypal.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + "Paypal Donation");
            paypal.setLore(Arrays.asList(ChatColor.GRAY + "Donate to Juniper!"));
            Paypal.setItemMeta(paypal);
            inv.setItem(32, Paypal);


            ItemStack leaderboard = new ItemStack(Material.ENDER_PEARL);
            ItemMeta leaderboardMeta = leaderboard.getItemMeta();
            leaderboardMeta.setDisplayName(ChatColor.BLUE + "" + ChatColor.BOLD + "Top 10 Speedruns");
            leaderboardMeta.setLore(Arrays.asList(ChatColor.GRAY + "View top speedrun records"));
            leaderboard.setItemMeta(leaderboardMeta);
            inv.setItem(31, leaderboard);
            inv.setItem(31, SpeedrunLeaderboardGUI.createLeaderboardMenuItem()); // Set the item in slot 31


            player.openInventory(inv);

            return true;
        }

        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return List.of(); // /speedrun takes no arguments
    }


    /**
     * Reapplies lobby settings and, during a run, adds the joining player to the boss bar and
     * tells them the current time; while paused the time stays at pauseTime minus startTime.
     */
    @EventHandler
    public void onJoinEvent(PlayerJoinEvent e) {
        Player player = e.getPlayer();

        LobbySettings();

        if (timerRunning && bossBar != null) {
            bossBar.addPlayer(player);

            // Calculate the elapsed time based on the timer state and pause time
            long elapsedTime;
            if (timerPaused) {
                elapsedTime = pauseTime - startTime;
            } else {
                elapsedTime = System.currentTimeMillis() - startTime;
            }

            // Example: 3,725,042 ms gives 1 hour, 125,042 / 60,000 = 2 minutes, 5,042 / 1,000 = 5
            // seconds and 42 ms, printed as 01:02:05:042.
            long hours = elapsedTime / (1000 * 60 * 60);
            long minutes = (elapsedTime % (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (elapsedTime % (1000 * 60)) / 1000;
            long milliseconds = elapsedTime % 1000;

            player.sendMessage(ChatColor.GREEN + "[Speedrun Timer] Current time: " + String.format("%02d:%02d:%02d:%03d", hours, minutes, seconds, milliseconds));
        }
    }

    /**
     * Called every tick by the task; builds HH:MM:SS:mmm from startTime, which already excludes
     * paused spans. Hours are not wrapped, so 100 hours prints as 100.
     */
    private void updateBossBar() {
        if (timerPaused) {
            bossBar.setTitle("PAUSED");
        } else {
            long elapsedTime = System.currentTimeMillis() - startTime;
            long hours = elapsedTime / (1000 * 60 * 60);
            long minutes = (elapsedTime % (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (elapsedTime % (1000 * 60)) / 1000;
            long milliseconds = elapsedTime % 1000;
            bossBar.setTitle("Timer: " + String.format("%02d:%02d:%02d:%03d", hours, minutes, seconds, milliseconds));
        }
    }

    /**
     * Starts the run: stamps startTime, saves it, shows a new bar to everyone online and launches
     * the tick task. The timerRunning guard makes repeat calls do nothing, which matters because
     * startCountdown calls it once per online player.
     */
    private void createBossBar() {
        if (!timerRunning) {
            startTime = System.currentTimeMillis();
            saveTimerData();

            // Load the boss bar color from the config
            String bossBarColorName = config.getString("bossBarColor", "BLUE");
            BarColor bossBarColor = BarColor.valueOf(bossBarColorName);

            bossBar = Bukkit.createBossBar("Timer: 00:00:00:000", bossBarColor, BarStyle.SOLID);
            bossBar.setProgress(1.0);
            bossBar.setVisible(true);

            // Players who join later are added to the bar by onJoinEvent.
            for (Player player : Bukkit.getOnlinePlayers()) {
                bossBar.addPlayer(player);
            }

            timerRunning = true;

            new BukkitRunnable() {
                @Override
                public void run() {
                    if (timerRunning) {
                        updateBossBar();
                    } else {
                        bossBar.removeAll();
                        cancel();
                    }
                }
            }.runTaskTimer(this, 0, 1L); // Update every tick (50ms)
        }
    }


    /**
     * Delegates to createBossBar; startCountdown starts the run through this method.
     */
    private void createNotification() {
        createBossBar();
    }

    /**
     * Finishes the run when a player enters a portal while their world is the End. The event can
     * fire on many ticks while an entity stands in a portal, so gameEnded limits the finish to
     * once per run.
     */
    @EventHandler
    public void onEndTeleport(EntityPortalEnterEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();
        World.Environment environment = player.getWorld().getEnvironment();

        if (environment.equals(World.Environment.THE_END) && !gameEnded) {
            // A paused run counts only up to pauseTime, so the time spent paused is not included.
            long elapsedTime = (timerPaused ? pauseTime : System.currentTimeMillis()) - startTime;
            long hours = elapsedTime / (1000 * 60 * 60);
            long minutes = (elapsedTime % (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (elapsedTime % (1000 * 60)) / 1000;
            long milliseconds = elapsedTime % 1000;
            String name = player.getName();

            // Retrieve the old time from the leaderboard data
            long oldTime = leaderboardData.getLong("players." + name + ".time", Long.MAX_VALUE);

            if (elapsedTime < oldTime) {
                // Save the new fastest time to the leaderboard for the player
                leaderboardData.set("players." + name + ".time", elapsedTime);
                leaderboardData.set("players." + name + ".uuid", player.getUniqueId().toString()); // Save the player's UUID

                try {
                    // Saved straight away to the same leaderboard.yml path that
                    // loadLeaderboardData reads.
                    leaderboardData.save(new File(getDataFolder(), "leaderboard.yml"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Uses a dot before the milliseconds, unlike the colon in the boss bar, for example
            // 01:02:05.042.
            String formattedTime = String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, milliseconds);

            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                // Kicks every online player, the finisher included, with the result as the kick
                // message.
                onlinePlayer.kickPlayer("Player " + name + " beat the game in: " + formattedTime);
            }

            gameEnded = true;

            if (bossBar != null) {
                bossBar.removeAll();
                bossBar.setVisible(false);
            }

            // Clears the run so the tick task cancels itself and a restart finds no running timer.
            timerRunning = false;
            timerPaused = false;
            startTime = 0;
            pauseTime = 0;
            saveTimerData();
        }
    }

    private String formatTime(long hours, long minutes, long seconds) {
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Freezing sets the destination back to the origin instead of cancelling the event; since the
     * origin includes yaw and pitch, head turns are undone too.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Freeze players while the timer is paused, if configured
        if (timerPaused && config.getBoolean("PlayerPauseMovement")) {
            Player player = event.getPlayer();

            // Check if the player is executing a command
            if (!playersExecutingCommand.contains(player)) {
                event.setTo(event.getFrom()); // Cancel the movement if not executing a command
            }
        } else {
            event.setCancelled(false); // Allow movement during the unpaused state
        }
    }

    @EventHandler()
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
    }

    /**
     * Reuses the PlayerPauseMovement flag: while paused, damage dealt by an entity to a player is
     * cancelled, while other entities take damage as usual. Damage without an entity source does
     * not reach this handler.
     */
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Protect players from damage while the timer is paused, if configured
        if (timerPaused && config.getBoolean("PlayerPauseMovement")) {
            if (event.getEntity() instanceof Player) {
                event.setCancelled(true);
            }
            else {
                event.setCancelled(false);
            }
        }
    }
    /**
     * Without makeStartingCountdown the run starts at once and the border widens to gameBorder.
     * Otherwise a task every 20 ticks shows titles; with seconds 3 it shows 3s, 2s and 1s at ticks
     * 0, 20 and 40, and GO at tick 60, where the run starts and the task cancels itself.
     */
    private void startCountdown(Player player, int seconds) {
        if (!config.getBoolean("makeStartingCountdown")) {
            createNotification();
            Bukkit.getWorld("world").getWorldBorder().setSize(config.getInt("gameBorder", 50000));
        } else {
            new BukkitRunnable() {
                int timeRemaining = seconds;

                @Override
                public void run() {
                    if (timeRemaining <= 0) {
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            player.sendTitle(ChatColor.GREEN + "GO!", "", 10, 70, 20);
                            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
                            // Called inside the loop, but only the first call starts the run,
                            // because createBossBar returns early once timerRunning is set.
                            createNotification();
                            Bukkit.getWorld("world").getWorldBorder().setSize(config.getInt("gameBorder", 50000)); // Set world border size from config
                        }
                        // While the timer runs, onBlockBreak does not cancel anyway; this keeps
                        // breaks blocked after the run is later stopped, until LobbySettings runs
                        // again.
                        allowPlayerBlock = false;
                        cancel();
                    } else {
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            player.sendTitle(timeRemaining + "s", "", 10, 20, 10);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
                        }
                        timeRemaining--;
                    }
                }
            }.runTaskTimer(this, 0, 20); // Run the task every second (20 ticks)
        }
    }
    /**
     * Breaks are cancelled only when allowPlayerBlock is false and no timer is running, which is
     * the lobby state when DontPlayersToBreakBlocks is set.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (!allowPlayerBlock) {
            if (!timerRunning) {
                event.setCancelled(true); // Cancel only when allowPlayerBlock is false and the timer is not running
                event.getPlayer().sendMessage("[Speedrun Timer] The game hasn't started!");
        }
    }
    }
    /**
     * Re-reads the lobby rules on startup, on each join and on each /speedrun: block permission is
     * the inverse of DontPlayersToBreakBlocks, and with daytimeonstart the clock of the world
     * named world is set to 1000 only while no run is active.
     */
    public void LobbySettings() {
        if (!config.getBoolean("DontPlayersToBreakBlocks")) {
            allowPlayerBlock = true;
        }
        else {
            allowPlayerBlock = false;
        }
        if (config.getBoolean("daytimeonstart") && !timerRunning) {
            Bukkit.getWorld("world").setTime(1000); // Set to day
        }
    }


    /**
     * Creates an empty leaderboard.yml when absent and loads it; onEnable calls this before
     * building the leaderboard GUI, which receives the loaded data.
     */
    private void loadLeaderboardData() {
        leaderboardFile = new File(getDataFolder(), "leaderboard.yml");
        if (!leaderboardFile.exists()) {
            try {
                leaderboardFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        leaderboardData = YamlConfiguration.loadConfiguration(leaderboardFile);
    }
}
