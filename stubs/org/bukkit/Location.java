// Stand-in for Bukkit's Location: a world and a place in it.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
    @Override
    public String toString() {
        // Prints world name and coordinates, not Bukkit's Location{world=…} form.
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
