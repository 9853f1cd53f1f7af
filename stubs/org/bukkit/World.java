// Stand-in for Bukkit's World: its environment; the border and the time are shown on the console.
package org.bukkit;

public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setTime(long time) {
        Bukkit.getServer().show("time in " + name + ": " + time);
    }

    public WorldBorder getWorldBorder() {
        return new WorldBorder();
    }

    public class WorldBorder {
        public void setSize(double size) {
            // Only shown on the console here; Bukkit resizes the world's border.
            Bukkit.getServer().show("world border of " + name + ": " + (long) size);
        }
    }
}
