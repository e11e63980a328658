/*
 * Tests how linked members in Lobby are grouped into voice channels by where their players stand:
 * players within range 10 of each other, directly or through a chain, share a channel named after
 * the world and a counter. Each test starts with Steve, Alex and Herobrine 8 blocks apart in a
 * row, linked to alice, bob and carol, who all sit in Lobby.
 */
package me.sylafen.proximitychat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Set;

import org.javacord.api.entity.permission.PermissionType;
import org.javacord.api.entity.permission.Permissions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.Discord;

class ProximityTest extends PluginTest {
    /**
     * Ticks run before each check, so that the plug-in's scheduled regrouping has run.
     */
    static final int INTERVAL = 100;

    @BeforeEach
    void startWithThreeLinkedPlayersInTheLobby() throws Exception {
        start();
        server.join("Steve", "world", 0, 64, 0);
        server.join("Alex", "world", 8, 64, 0);
        server.join("Herobrine", "world", 16, 64, 0);
        link("Steve", "alice");
        link("Alex", "bob");
        link("Herobrine", "carol");
        // Lobby is made by the plug-in at start, so members can only be put there after start().
        for (String member : List.of("alice", "bob", "carol")) discord.voice(member, "Lobby");
    }

    List<String> voices() {
        return List.of(String.valueOf(voice("alice")), String.valueOf(voice("bob")), String.valueOf(voice("carol")));
    }

    List<String> channels() {
        return discord.channels.stream().map(c -> c.name).toList();
    }

    @Test
    void aChainSharesAChannelAndAGroupApartGetsTheNext() {
        // Neighbours are 8 apart, within 10, but the ends are 16 apart, so one channel for all
        // three means the chain goes through Alex.
        server.tick(INTERVAL);
        assertEquals(List.of("world-0", "world-0", "world-0"), voices());
        // Index 3 is the first channel made after AFK, the category and Lobby.
        Discord.Chan channel = discord.channels.get(3);
        assertEquals("ProximityChat", channel.category.name);
        // The overwrite holds the role, then its permissions: @everyone may not view, connect or
        // stream.
        assertEquals("@everyone", channel.overwrite[0].toString());
        assertEquals(Set.of(PermissionType.CONNECT, PermissionType.STREAM, PermissionType.VIEW_CHANNEL),
                ((Permissions) channel.overwrite[1]).getDeniedPermissions());

        // Far off, Herobrine gets a channel alone; which group keeps world-0 isn't checked.
        server.players.get("Herobrine").moveTo("world", 200, 64, 200);
        server.tick(INTERVAL);
        assertEquals(Set.of("world-0", "world-1"), Set.copyOf(voices()));
        assertEquals(voice("alice"), voice("bob"));

        server.players.get("Herobrine").moveTo("world", 16, 64, 0);
        server.tick(INTERVAL);
        assertEquals(List.of("world-0", "world-0", "world-0"), voices());
        // Once regrouped, the emptied channel is deleted.
        assertEquals(List.of("AFK", "ProximityChat", "Lobby", "world-0"), channels());
    }

    @Test
    void worldsNeverShareAChannel() {
        // Other world, same spot: no chain across worlds, and the underscore becomes a hyphen.
        server.players.get("Herobrine").moveTo("world_nether", 16, 64, 0);
        server.tick(INTERVAL);
        assertEquals(List.of("world-0", "world-0", "world-nether-0"), voices());
    }

    @Test
    void membersElsewhereAndUnlinkedMembersStay() {
        // alice in AFK and carol, unlinked, are left where they are, while bob alone still gets
        // world-0.
        discord.voice("alice", "AFK");
        server.command("Herobrine", "unverify");
        discord.voice("carol", "Lobby");
        server.tick(INTERVAL);
        assertEquals(List.of("AFK", "world-0", "Lobby"), voices());
    }

    @Test
    void aDeletedChannelIsForgottenAndMadeAgain() {
        server.tick(INTERVAL);
        discord.deleteChannel("world-0");
        // The deleted channel must be forgotten: one new world-0 in the channel list, not a
        // world-1.
        for (String member : List.of("alice", "bob", "carol")) discord.voice(member, "Lobby");
        server.tick(INTERVAL);
        assertEquals(List.of("world-0", "world-0", "world-0"), voices());
        assertEquals(List.of("AFK", "ProximityChat", "Lobby", "world-0"), channels());
    }

    @Test
    void quitAndUnverifyKickFromVoiceAndJoinGroupsAgain() throws Exception {
        server.tick(INTERVAL);
        server.quit("Steve");
        discord.say("bob", false, "!unverify");
        server.command("Herobrine", "unverify");
        // Quitting and both kinds of unverify kick the member out of voice at once, with no tick.
        assertEquals(List.of("null", "null", "null"), voices());

        discord.voice("alice", "Lobby");
        server.join("Steve", "world", 0, 64, 0);
        server.tick(INTERVAL);
        assertEquals("world-0", voice("alice"));
    }

    @Test
    void stopDeletesTheProximityChannels() {
        server.players.get("Herobrine").moveTo("world", 200, 64, 200);
        server.tick(INTERVAL);
        server.stop();
        assertEquals(List.of("AFK", "ProximityChat", "Lobby"), channels());
        assertNull(voice("alice"));
    }
}
