// Stand-in for a Bukkit server, since no registry serves one: loads the plug-in that plugin.yml names,
// runs its commands, events and ticks, and lets a person play it from the console, one verb a line.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.stream.Collectors;

import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPortalEnterEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private record Handler(Listener listener, Method method) { }

    public final File dataFolder;
    public final Map<String, Command> commands = new HashMap<>();
    final Map<String, World> worlds = new HashMap<>();
    final Map<String, Player> players = new LinkedHashMap<>();
    final List<BossBar> bossBars = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>(); // task -> next tick, period
    private final PrintStream out;
    private final CommandSender console = message -> show("[Console] " + message);
    private final JavaPlugin plugin;
    private long tick;

    @SuppressWarnings("unchecked")
    public Server(File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Bukkit.server = this;
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
        worlds.put("world_the_end", new World("world_the_end", World.Environment.THE_END));
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        dataFolder = new File(folder, "plugins/" + description.get("name"));
        Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.getOrDefault("commands", Map.of());
        declared.forEach((name, command) -> commands.put(name, new Command(command.get("usage"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        // Only onEnable is called here, unlike Bukkit, which calls onLoad before it.
        plugin.onEnable();
        show(description.get("name") + " enabled");
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        Server server = new Server(new File("."), System.out);
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String line = in.nextLine().trim();
            try {
                server.run(line);
            } catch (RuntimeException e) {
                server.show("Cannot run '" + line + "': " + e);
            }
            if (line.equals("stop")) {
                return;
            }
        }
    }

    public void show(String text) {
        out.println(text.replaceAll("§.", ""));
    }

    // One console line: a verb, or else a console command
    public void run(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "cmd" -> command(words[1], words[2]);
            case "click" -> click(words[1], Integer.parseInt(words[2]));
            case "wait" -> ticks((int) (Double.parseDouble(words[1]) * 20), true);
            case "move" -> move(words[1]);
            case "hit" -> show(words[1] + " is hit: " + state(fire(new EntityDamageByEntityEvent(players.get(words[1])))));
            case "break" -> show(words[1] + " breaks a block: " + state(fire(new BlockBreakEvent(players.get(words[1])))));
            case "portal" -> portal(words[1], words[2]);
            case "stop" -> stop();
            default -> dispatch(console, line);
        }
    }

    private static String state(Event event) {
        return event.isCancelled() ? "cancelled" : "not cancelled";
    }

    public void join(String name) {
        Player player = new Player(name);
        players.put(name, player);
        show(name + " joined the game");
        fire(new PlayerJoinEvent(player));
    }

    public void quit(Player player) {
        players.remove(player.getName());
    }

    public void command(String name, String line) {
        Player player = players.get(name);
        // Unlike Bukkit, which dispatches the event's message after handlers ran, the line given
        // here is dispatched as it came.
        if (!fire(new PlayerCommandPreprocessEvent(player)).isCancelled()) {
            dispatch(player, line);
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public void click(String name, int slot) {
        Player player = players.get(name);
        if (player.getOpenInventory() == null) {
            show(name + " has no inventory open");
            return;
        }
        show(name + " clicks slot " + slot + ": " + state(fire(new InventoryClickEvent(player, player.getOpenInventory(), slot))));
    }

    public void move(String name) {
        Player player = players.get(name);
        Location from = player.getLocation();
        PlayerMoveEvent event = fire(new PlayerMoveEvent(player, from, new Location(from.world(), from.x() + 1, from.y(), from.z())));
        player.teleport(event.isCancelled() ? from : event.getTo());
        show(name + " stands at " + player.getLocation());
    }

    public void portal(String name, String world) {
        Player player = players.get(name);
        player.teleport(new Location(worlds.get(world), 0, 64, 0));
        show(name + " steps into a portal in " + world);
        fire(new EntityPortalEnterEvent(player));
    }

    // Runs that many ticks, 20 a second, in real time or at once, then shows the bars that players see
    public void ticks(int count, boolean realTime) {
        for (int i = 0; i < count; i++) {
            tick++;
            for (Runnable task : new ArrayList<>(tasks.keySet())) {
                long[] at = tasks.get(task);
                if (at == null || at[0] > tick) {
                    continue;
                }
                if (at[1] > 0) {
                    at[0] += at[1];
                } else {
                    tasks.remove(task);
                }
                task.run();
            }
            if (realTime) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        for (BossBar bar : bossBars) {
            if (bar.isVisible() && !bar.getPlayers().isEmpty()) {
                show("[Boss bar] " + bar.getTitle() + " -> " + bar.getPlayers().stream().map(Player::getName).collect(Collectors.joining(", ")));
            }
        }
    }

    public void stop() {
        plugin.onDisable();
        show("Server stopped");
    }

    /**
     * Gives the server itself here, unlike Bukkit, which gives a separate PluginManager.
     */
    public Server getPluginManager() {
        return this;
    }

    /**
     * Handlers here run in registration order, the plugin argument is ignored and only public
     * methods are found; Bukkit also finds private handler methods, orders handlers by
     * EventPriority and skips ignoreCancelled ones once the event is cancelled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    private <T extends Event> T fire(T event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
        }
        return event;
    }

    public void schedule(Runnable task, long delay, long period) {
        tasks.put(task, new long[] {tick + Math.max(delay, 1), period});
    }

    public void cancel(Runnable task) {
        tasks.remove(task);
    }

    /**
     * Returns nothing here, unlike Bukkit's runTaskLater, which returns a BukkitTask that can
     * cancel it.
     */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        schedule(task, delay, 0);
    }
}
