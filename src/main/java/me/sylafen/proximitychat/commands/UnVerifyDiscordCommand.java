/*
 * Handles the Discord unverify command. A non-blank message equal to the configured prefix plus
 * "unverify", ignoring case, takes a linked user out of the proximity voice channel and drops
 * their link. Replies go to the same channel as colored embeds whose text comes from the plugin
 * config.
 */
package me.sylafen.proximitychat.commands;

import java.awt.Color;

import me.sylafen.proximitychat.PlayerController;
import me.sylafen.proximitychat.ProximityChat;
import me.sylafen.proximitychat.ProximityController;

import org.javacord.api.entity.message.MessageAuthor;
import org.javacord.api.entity.user.User;
import org.javacord.api.event.message.MessageCreateEvent;
import org.javacord.api.listener.message.MessageCreateListener;

public class UnVerifyDiscordCommand implements MessageCreateListener {
    private final PlayerController controller;
    private final ProximityController proximityController;
    private final ProximityChat plugin;

    public UnVerifyDiscordCommand(PlayerController controller, ProximityController proximityController, ProximityChat plugin) {
        this.controller = controller;
        this.plugin = plugin;
        this.proximityController = proximityController;
    }

    @Override
    public void onMessageCreate(MessageCreateEvent event) {
        if(event.getMessageContent().isBlank())
            return;

        String prefix = plugin.getConfig().getString("prefix");

        // Only an exact match counts: with a prefix of "!", "!UnVerify" matches, but "!unverify
        // now" or "! unverify" does not.
        if(event.getMessageContent().equalsIgnoreCase(prefix + "unverify")) {
            MessageAuthor author = event.getMessageAuthor();
            if(author.isUser() && author.asUser().isPresent()) {
                User user = author.asUser().get();

                if(controller.isVerified(user)) {
                    // Disconnecting comes before unlinking, so the user leaves the voice channel
                    // while they are still counted as verified.
                    proximityController.disconnectFromProximityChannel(user);
                    controller.unlinkDiscordUser(user);

                    event.getChannel().sendMessage(Helpers.getEmbed(plugin.getConfig().getString("messages.unverify_success_discord"), Color.GREEN));
                } else {
                    event.getChannel().sendMessage(Helpers.getEmbed(plugin.getConfig().getString("messages.unverify_fail_discord"), Color.RED));
                }
            } else {
                // Authors that are not users, or whose user object is absent, get the must_be_user
                // message instead.
                event.getChannel().sendMessage(Helpers.getEmbed(plugin.getConfig().getString("messages.must_be_user"), Color.RED));
            }
        }
    }
}
