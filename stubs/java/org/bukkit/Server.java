package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/** Stand-in for Bukkit's Server: the members called here. */
public interface Server {
    PluginManager getPluginManager();

    Player getPlayer(UUID id);

    List<World> getWorlds();
}
