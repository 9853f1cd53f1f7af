// Stand-in for Bukkit's BarColor: the boss bar colours a config may name.
package org.bukkit.boss;

/**
 * Has no flags, unlike Bukkit's BarFlag.
 */
public enum BarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
