package org.bukkit.plugin;

/** Stand-in for Bukkit's PluginLoader: the members called here. */
public interface PluginLoader {
    void disablePlugin(Plugin plugin);
}
