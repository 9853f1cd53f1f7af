// Stand-in for Bukkit's BarStyle.
package org.bukkit.boss;

/**
 * Only SOLID; Bukkit also has segmented styles.
 */
public enum BarStyle { SOLID }
