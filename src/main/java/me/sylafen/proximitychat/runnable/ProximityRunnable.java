/*
 * Bukkit task whose every run recomputes proximities through the shared controller; how often it
 * runs depends on how the task is scheduled.
 */
package me.sylafen.proximitychat.runnable;

import me.sylafen.proximitychat.ProximityController;

import org.bukkit.scheduler.BukkitRunnable;

public class ProximityRunnable extends BukkitRunnable {
    private final ProximityController controller;

    public ProximityRunnable(ProximityController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.calculateProximities();
    }
}
