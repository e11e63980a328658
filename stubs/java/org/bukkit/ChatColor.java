package org.bukkit;

/** Stand-in for Bukkit's ChatColor: the colours used here, written as Minecraft's colour codes. */
public enum ChatColor {
    GREEN('a'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
