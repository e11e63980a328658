/*
 * Keeps the controller's per-server channel lists in step with Discord. When a voice channel is
 * deleted, it is removed from the list kept for its server, and other channel types are ignored.
 */
package me.sylafen.proximitychat.events;

import me.sylafen.proximitychat.ProximityController;

import org.javacord.api.entity.channel.Channel;
import org.javacord.api.entity.channel.ServerVoiceChannel;
import org.javacord.api.event.channel.server.ServerChannelDeleteEvent;
import org.javacord.api.listener.channel.server.ServerChannelDeleteListener;

public class ChannelDelete implements ServerChannelDeleteListener {
    private final ProximityController controller;

    public ChannelDelete(ProximityController controller) {
        this.controller = controller;
    }

    @Override
    public void onServerChannelDelete(ServerChannelDeleteEvent event) {
        Channel channel = event.getChannel();
        if(channel.asServerVoiceChannel().isPresent()) {
            ServerVoiceChannel voiceChannel = channel.asServerVoiceChannel().get();
            // The list is looked up by the channel's server and changed only if it holds the
            // deleted channel.
            if(controller.channels.get(voiceChannel.getServer()).contains(voiceChannel)) {
                controller.channels.get(voiceChannel.getServer()).remove(voiceChannel);
            }
        }
    }
}
