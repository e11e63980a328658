/*
 * Passes the player of each PlayerJoinEvent to loadPlayer on the PlayerController given to the
 * constructor, and holds no state beyond that final controller.
 */
package me.sylafen.proximitychat.events;

import me.sylafen.proximitychat.PlayerController;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoin implements Listener {
    private final PlayerController playerController;

    public PlayerJoin(PlayerController playerController) {
        this.playerController = playerController;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        // A link kept offline since the player quit is online again.
        playerController.loadPlayer(e.getPlayer());
    }
}
