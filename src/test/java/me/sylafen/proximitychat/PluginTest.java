package me.sylafen.proximitychat;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import stub.Console;
import stub.Discord;
import stub.MinecraftServer;

/** Starts the plug-in on the stand-in server, logged in to the Discord stand-in. */
abstract class PluginTest {
    static final String TOKEN = "stand-in-bot-token";

    @TempDir
    File dir;
    Discord discord;
    MinecraftServer server;

    @BeforeEach
    void setUpDiscord() {
        Console.log.clear();
        discord = new Discord(TOKEN, "alice", "bob", "carol");
    }

    void start() throws ReflectiveOperationException {
        server = new MinecraftServer(dir);
        server.plugin.saveDefaultConfig();
        server.plugin.getConfig().set("token", TOKEN);
        server.plugin.getConfig().set("range", 10);
        server.plugin.saveConfig();
        server.start();
    }

    /** Asks the bot for a code as the member, by DM. */
    String code(String member) {
        discord.say(member, true, "!verify");
        Matcher code = Pattern.compile("DM to " + member + ": Your code is (-?\\d+)").matcher(Console.log.get(Console.log.size() - 1));
        return code.find() ? code.group(1) : null;
    }

    /** Links the player to the member, as a player does with the code from the DM. */
    void link(String player, String member) {
        server.command(player, "verify", code(member));
    }

    boolean logged(String line) {
        return Console.log.contains(line);
    }

    String voice(String member) {
        Discord.Chan channel = discord.members.get(member).voice;
        return channel == null ? null : channel.name;
    }
}
