package org.bukkit;

/** Stand-in for Bukkit's World: the members called here. */
public interface World {
    String getName();
}
