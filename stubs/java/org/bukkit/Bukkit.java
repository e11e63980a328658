package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's static gateway to the running server (stub.MinecraftServer). */
public final class Bukkit {
    private static Server server;

    public static Server getServer() {
        return server;
    }

    /**
     * Bukkit refuses a second server; this stub replaces it.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }
}
