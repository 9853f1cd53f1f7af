// Stand-in for Bukkit's Material: the items the plug-in uses.
package org.bukkit;

public enum Material {
    AIR, DIAMOND_SWORD, DRAGON_EGG, EMERALD, ENDER_PEARL, GOLD_INGOT, PLAYER_HEAD
}
