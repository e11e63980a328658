/*
 * Discord side of account linking. A message equal to the configured prefix plus "verify",
 * ignoring case, gets a numeric code from the player controller and sends it to the author by
 * direct message, for them to enter in game. Authors that are not users are refused in the
 * channel.
 */
package me.sylafen.proximitychat.commands;

import java.awt.Color;

import me.sylafen.proximitychat.PlayerController;
import me.sylafen.proximitychat.ProximityChat;

import org.javacord.api.entity.message.MessageAuthor;
import org.javacord.api.entity.user.User;
import org.javacord.api.event.message.MessageCreateEvent;
import org.javacord.api.listener.message.MessageCreateListener;

public class VerifyDiscordCommand implements MessageCreateListener {
    private final PlayerController controller;
    private final ProximityChat plugin;

    public VerifyDiscordCommand(PlayerController controller, ProximityChat plugin) {
        this.controller = controller;
        this.plugin = plugin;
    }

    @Override
    public void onMessageCreate(MessageCreateEvent event) {
        if(event.getMessageContent().isBlank())
            return;

        String prefix = plugin.getConfig().getString("prefix");

        if(event.getMessageContent().equalsIgnoreCase(prefix + "verify")) {
            MessageAuthor author = event.getMessageAuthor();
            if(author.isUser() && author.asUser().isPresent()) {
                User user = author.asUser().get();

                int code = controller.getVerifyCode(user);

                String message = plugin.getConfig().getString("messages.code_dm");

                // Every "%code%" in the template becomes the code, so "Code: %code%" with code
                // 4821 reads "Code: 4821".
                message = message.replace("%code%", String.valueOf(code));

                // join() blocks this listener until the private channel opens, then the DM is
                // sent.
                user.openPrivateChannel().join().sendMessage(Helpers.getEmbed(message, Color.GREEN));

                // Only server messages get a channel notice, and the code itself goes out only by
                // DM.
                if(event.isServerMessage()) {
                    event.getChannel().sendMessage(Helpers.getEmbed(plugin.getConfig().getString("messages.code_server"), Color.YELLOW));
                }
            } else {
                event.getChannel().sendMessage(Helpers.getEmbed(plugin.getConfig().getString("messages.must_be_user"), Color.RED));
            }
        }
    }
}
