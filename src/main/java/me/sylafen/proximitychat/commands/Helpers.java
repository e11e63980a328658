/*
 * Builds the embeds the commands send to Discord, each with the given title and color plus one
 * fixed footer credit line.
 */
package me.sylafen.proximitychat.commands;

import java.awt.Color;

import org.javacord.api.entity.message.embed.EmbedBuilder;

public class Helpers {
    public static EmbedBuilder getEmbed(String title, Color color) {
        return new EmbedBuilder()
                .setTitle(title)
                .setFooter("ProxBot built by SampleDev | sample-site.example/proxbot")
                .setColor(color);
    }
}
