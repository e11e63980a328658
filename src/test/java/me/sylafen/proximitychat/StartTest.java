/*
 * Tests start-up: without the bot's token the plug-in disables itself; with it the bot connects,
 * logs an invite link and makes the ProximityChat category holding a Lobby voice channel. A later
 * start must find both again by name instead of making copies.
 */
package me.sylafen.proximitychat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import stub.Console;
import stub.MinecraftServer;

class StartTest extends PluginTest {

    @Test
    void theDefaultTokenDisablesThePluginAndTheBotsTokenMakesTheLobbyOnce() throws Exception {
        MinecraftServer first = new MinecraftServer(dir);
        first.start();
        assertFalse(first.enabled);
        assertTrue(logged("[ProximityChat] WARNING: Failed to connect to Discord! Disabling plugin!"));

        // start() writes the accepted token into config.yml in the same folder.
        start();
        assertTrue(server.enabled);
        assertTrue(logged("[ProximityChat] INFO: Connected to Discord as ProxBot#0000"));
        assertTrue(Console.log.stream().anyMatch(l -> l.startsWith("[ProximityChat] INFO: Open the following url to invite the bot: https://")));
        assertEquals("[AFK, ProximityChat, Lobby in ProximityChat]", discord.channels.toString());

        // Names are matched ignoring case.
        server.plugin.getConfig().set("category_name", "PROXIMITYCHAT");
        server.plugin.getConfig().set("channel_name", "lobby");
        server.stop();
        start();
        assertEquals("[AFK, ProximityChat, Lobby in ProximityChat]", discord.channels.toString());
    }
}
