/*
 * Minecraft side of account linking: a player runs the command with the code they were sent on
 * Discord, and a matching code links the player to that Discord user. The lookup uses the
 * controller's shared codes map, filled on the Discord side, and each code is taken out once it is
 * used. Replies go to the player in chat and, on success, to the Discord user by DM.
 */
package me.sylafen.proximitychat.commands;

import java.awt.Color;

import me.sylafen.proximitychat.PlayerController;
import me.sylafen.proximitychat.ProximityChat;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.javacord.api.entity.message.embed.EmbedBuilder;
import org.javacord.api.entity.user.User;

public class VerifyMinecraftCommand implements CommandExecutor {
    private final PlayerController controller;
    private final ProximityChat plugin;

    public VerifyMinecraftCommand(PlayerController controller, ProximityChat plugin) {
        this.controller = controller;
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A null controller means the Discord side is not set up, so the command stops with a
        // fixed message.
        if(controller == null) {
            sender.sendMessage(ChatColor.RED + "Server not yet connected to discord.");
            return true;
        }

        if(sender instanceof Player p) {
            // Exactly one argument is required, and none or several give the usage message. A
            // non-numeric one such as "abc" makes parseInt throw, which is answered with the
            // not-number message.
            if(args.length == 1) {
                String codeString = args[0];
                try {
                    int code = Integer.parseInt(codeString);

                    if(!controller.codes.containsKey(code)) {
                        p.sendMessage(ChatColor.RED + plugin.getConfig().getString("messages.verify_failure_minecraft"));
                    } else {
                        User user = controller.codes.get(code);
                        // The code is removed before linking, so the same code cannot link a
                        // second player.
                        controller.codes.remove(code);
                        controller.verifyPlayer(p, user);

                        p.sendMessage(ChatColor.GREEN + plugin.getConfig().getString("messages.verify_success_minecraft"));

                        String message = plugin.getConfig().getString("messages.verify_success_discord");

                        message = message.replace("%user%", p.getDisplayName());

                        // The DM is sent once its channel opens, so the command does not wait on
                        // Discord. The Discord user is told the player's display name.
                        EmbedBuilder embed = Helpers.getEmbed(message, Color.GREEN);
                        user.openPrivateChannel().thenAccept(channel -> channel.sendMessage(embed));
                    }
                } catch (NumberFormatException e) {
                    p.sendMessage(ChatColor.RED + plugin.getConfig().getString("messages.verify_not_number_minecraft"));
                }
            } else {
                p.sendMessage(ChatColor.RED + plugin.getConfig().getString("messages.verify_usage_minecraft"));
            }
        } else {
            sender.sendMessage(ChatColor.RED + controller.proximityChat.getConfig().getString("messages.must_be_player"));
        }

        return true;
    }
}
