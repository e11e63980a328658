/*
 * Minecraft command that unlinks the sending player from their Discord account. A verified
 * player's linked user is removed from the proximity voice channel, the link is dropped and a
 * green notice follows. Unverified players get a red notice, and senders that are not players,
 * such as the console, are refused; arguments are ignored.
 */
package me.sylafen.proximitychat.commands;

import me.sylafen.proximitychat.PlayerController;
import me.sylafen.proximitychat.ProximityChat;
import me.sylafen.proximitychat.ProximityController;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnVerifyMinecraftCommand implements CommandExecutor {
    private final PlayerController controller;
    private final ProximityController proximityController;
    private final ProximityChat plugin;

    public UnVerifyMinecraftCommand(PlayerController controller, ProximityController proximityController, ProximityChat plugin) {
        this.controller = controller;
        this.plugin = plugin;
        this.proximityController = proximityController;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(sender instanceof Player p) {
            if(controller.isVerified(p)) {
                // The Discord user is read from the player's entry in players before unlinking
                // runs.
                proximityController.disconnectFromProximityChannel(controller.players.get(p));
                controller.unlinkMinecraftPlayer(p);

                p.sendMessage(ChatColor.GREEN + plugin.getConfig().getString("messages.unverify_success_minecraft"));
            } else {
                p.sendMessage(ChatColor.RED + plugin.getConfig().getString("messages.unverify_fail_minecraft"));
            }
        } else {
            sender.sendMessage(ChatColor.RED + plugin.getConfig().getString("messages.must_be_player"));
        }

        // Returning true even on failure keeps Bukkit from printing the command's usage text.
        return true;
    }
}
