/*
 * Tests account linking both ways: the bot DMs a member a code on !verify, the player enters it
 * with /verify, and !unverify or /unverify ends the link. Checks read the lines printed to
 * Console.log, often just the last few, so each call changes what later checks see.
 */
package me.sylafen.proximitychat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stub.Console;

class LinkingTest extends PluginTest {

    @BeforeEach
    void startWithSteve() throws Exception {
        start();
        server.join("Steve", "world", 0, 64, 0);
    }

    @Test
    void discordVerifySendsACodeByDm() {
        // Upper case and asking in the shared channel still get a code by DM, with a pointer
        // posted in the channel, so the DM is the second-last line.
        discord.say("alice", false, "!VERIFY");
        assertTrue(Console.log.get(Console.log.size() - 2).startsWith("[discord] DM to alice: Your code is "));
        assertTrue(logged("[discord] general: Check your DMs for your code."));

        // A DM request adds just its code line and "!verify now" adds none, as only the bare
        // command counts, so the two calls add one line.
        int lines = Console.log.size();
        discord.say("bob", true, "!verify");
        discord.say("alice", false, "!verify now");
        assertEquals(lines + 1, Console.log.size());

        discord.say(null, false, "!verify");
        assertTrue(logged("[discord] general: Only users can do this."));
    }

    @Test
    void minecraftVerifyLinksOnceAndSavesAtOnce() throws Exception {
        // Asking twice gives alice a new code; the first, kept as replaced, must no longer work.
        String replaced = code("alice");
        String code = code("alice");
        server.command("Steve", "verify", code);
        assertTrue(logged("[to Steve] \u00a7aYour account is now linked to Discord."));
        assertTrue(logged("[discord] DM to alice: Your Discord account is now linked to Steve."));
        // The verify itself writes the link to config.yml, before any stop: the player's UUID maps
        // to the Discord id as a quoted string.
        String saved = Files.readString(dir.toPath().resolve("plugins/ProximityChat/config.yml"));
        assertTrue(saved.contains(server.players.get("Steve").id + ": '" + discord.members.get("alice").id + "'"));

        // A code works once and a replaced code not at all, so both attempts must give the same
        // refusal.
        server.command("Steve", "verify", code);
        server.command("Steve", "verify", replaced);
        assertEquals(2, Console.log.stream().filter(l -> l.equals("[to Steve] \u00a7cThat code is not valid.")).count());

        String bobsCode = code("bob");
        // Bob's confirmation DM can't be opened, yet Alex must still be linked and told so in
        // game.
        discord.members.get("bob").unreachable = true;
        server.join("Alex", "world", 0, 64, 0);
        server.command("Alex", "verify", bobsCode);
        assertTrue(logged("[to Alex] \u00a7aYour account is now linked to Discord."));
    }

    @Test
    void minecraftVerifyErrors() {
        // One line per bad call, in order: not a number, no code, two codes, a sender that isn't a
        // player.
        server.command("Steve", "verify", "12a");
        server.command("Steve", "verify");
        server.command("Steve", "verify", "1", "2");
        server.command("console", "verify", "1");
        assertEquals(List.of("[to Steve] \u00a7cThe code must be a number.", "[to Steve] \u00a7cUsage: /verify <code>",
                "[to Steve] \u00a7cUsage: /verify <code>", "[to console] \u00a7cOnly players can do this."),
                Console.log.subList(Console.log.size() - 4, Console.log.size()));
    }

    @Test
    void discordUnverify() {
        link("Steve", "alice");
        discord.say("alice", false, "!unverify");
        discord.say("alice", false, "!unverify");
        discord.say(null, false, "!unverify");
        assertEquals(List.of("[discord] general: Your Discord account is no longer linked.",
                "[discord] general: Your Discord account is not linked.", "[discord] general: Only users can do this."),
                Console.log.subList(Console.log.size() - 3, Console.log.size()));
    }

    @Test
    void minecraftUnverify() {
        link("Steve", "alice");
        server.command("Steve", "unverify");
        server.command("Steve", "unverify");
        server.command("console", "unverify");
        assertEquals(List.of("[to Steve] \u00a7aYour account is no longer linked to Discord.",
                "[to Steve] \u00a7cYour account is not linked to Discord.", "[to console] \u00a7cOnly players can do this."),
                Console.log.subList(Console.log.size() - 3, Console.log.size()));
    }

    @Test
    void stopSavesTheLinksAndTheNextStartRestoresThem() throws Exception {
        // Before the stop, Alex's link is kept though Alex is offline, and Herobrine's is removed.
        server.join("Alex", "world", 0, 64, 0);
        server.join("Herobrine", "world", 0, 64, 0);
        link("Steve", "alice");
        link("Alex", "bob");
        link("Herobrine", "carol");
        server.quit("Alex");
        server.command("Herobrine", "unverify");
        server.stop();

        // A new server reads the same config.yml, and bob's link must come back though Alex is
        // offline.
        start();
        discord.say("bob", false, "!unverify");
        assertTrue(logged("[discord] general: Your Discord account is no longer linked."));
        discord.say("carol", false, "!unverify");
        assertTrue(logged("[discord] general: Your Discord account is not linked."));
        server.join("Steve", "world", 0, 64, 0);
        server.command("Steve", "unverify");
        assertTrue(logged("[to Steve] \u00a7aYour account is no longer linked to Discord."));
        assertFalse(logged("[discord] a listener failed"));
    }
}
