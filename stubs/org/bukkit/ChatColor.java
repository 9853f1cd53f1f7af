// Stand-in for Bukkit's ChatColor: the colours the plug-in uses, each its '§' code.
package org.bukkit;

public enum ChatColor {
    BLUE('9'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), BOLD('l');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
