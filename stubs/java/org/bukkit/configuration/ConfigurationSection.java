package org.bukkit.configuration;

import java.util.Set;

/** Stand-in for Bukkit's ConfigurationSection: the members called here. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
}
