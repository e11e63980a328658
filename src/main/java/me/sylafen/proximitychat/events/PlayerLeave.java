/*
 * When a player quits Minecraft, a linked Discord user is taken out of the proximity voice
 * channel, then the player's data is unloaded from the player controller.
 */
package me.sylafen.proximitychat.events;

import me.sylafen.proximitychat.PlayerController;
import me.sylafen.proximitychat.ProximityController;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerLeave implements Listener {
    private final PlayerController playerController;
    private final ProximityController proximityController;

    public PlayerLeave(PlayerController playerController, ProximityController proximityController) {
        this.playerController = playerController;
        this.proximityController = proximityController;
    }

    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e) {
        Player p = e.getPlayer();

        if(playerController.players.containsKey(p)) {
            proximityController.disconnectFromProximityChannel(playerController.players.get(p));
        }

        // Unloading runs for every quitting player, linked or not, after any disconnect has read
        // the players entry.
        playerController.unloadPlayer(p);
    }
}
