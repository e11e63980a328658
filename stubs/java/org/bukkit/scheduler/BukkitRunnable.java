package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import stub.MinecraftServer;

/** Stand-in for Bukkit's BukkitRunnable: a timer on the server's ticks. */
public abstract class BukkitRunnable implements Runnable {
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return ((MinecraftServer) Bukkit.getServer()).schedule(this, delay, period);
    }
}
