// Stand-in for Bukkit's BarFlag: the plug-in imports it and uses none.
package org.bukkit.boss;

public enum BarFlag { }
