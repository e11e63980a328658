/*
 * Plugin entry point that reads the bot token from config and logs in to Discord asynchronously.
 * Only after a successful login does it build the two controllers, restore saved links, register
 * the Discord listeners, Minecraft commands and events, start the repeating proximity task and set
 * up the lobbies. If login fails, the plugin disables itself. On shutdown it saves the links,
 * deletes the proximity channels and disconnects. Any step whose object was never created, because
 * login failed or had not finished, is skipped.
 */
package me.sylafen.proximitychat;

import me.sylafen.proximitychat.commands.UnVerifyDiscordCommand;
import me.sylafen.proximitychat.commands.UnVerifyMinecraftCommand;
import me.sylafen.proximitychat.commands.VerifyDiscordCommand;
import me.sylafen.proximitychat.commands.VerifyMinecraftCommand;
import me.sylafen.proximitychat.events.ChannelDelete;
import me.sylafen.proximitychat.events.PlayerJoin;
import me.sylafen.proximitychat.events.PlayerLeave;
import me.sylafen.proximitychat.runnable.ProximityRunnable;

import org.bukkit.plugin.java.JavaPlugin;
import org.javacord.api.BotInviteBuilder;
import org.javacord.api.BotInviteScope;
import org.javacord.api.DiscordApi;
import org.javacord.api.DiscordApiBuilder;
import org.javacord.api.entity.permission.PermissionType;

public final class ProximityChat extends JavaPlugin {

    private DiscordApi api;
    private PlayerController playerController;

    private ProximityController proximityController;

    public DiscordApi getApi() {
        return api;
    }

    @Override
    public void onEnable() {

        // Setup config
        saveDefaultConfig();
        // saveDefaultConfig writes the bundled config only when no file exists yet, so the token
        // comes from the server owner's file.
        String token = getConfig().getString("token");

        // Connect to Discord
        new DiscordApiBuilder().setToken(token).login().thenAccept(this::onConnectToDiscord).exceptionally(error -> {
            getLogger().warning("Failed to connect to Discord! Disabling plugin!");
            getPluginLoader().disablePlugin(this);
            return null;
        });

    }

    @Override
    public void onDisable() {
        // These fields stay null until onConnectToDiscord runs, so a failed or unfinished login
        // leaves nothing to save or delete.
        if (playerController != null) {
            playerController.savePlayers();
        }
        if (proximityController != null) {
            proximityController.deleteChannels();
        }
        // Closed last: saving the links and deleting the channels still need the connection.
        if (api != null) {
            api.disconnect();
            api = null;
        }
    }

    private void onConnectToDiscord(DiscordApi api) {

        this.api = api;

        // The requested permissions match what the other code does with the bot: moving members
        // between voice channels and creating and deleting channels.
        String invite = new BotInviteBuilder(this.api)
                .addScopes(BotInviteScope.BOT)
                .setPermissions(
                        PermissionType.MOVE_MEMBERS,
                        PermissionType.SEND_MESSAGES,
                        PermissionType.SEND_MESSAGES_IN_THREADS,
                        PermissionType.READ_MESSAGE_HISTORY,
                        PermissionType.MANAGE_CHANNELS)
                .setPromptConsent(true)
                .build();

        getLogger().info("Connected to Discord as " + api.getYourself().getDiscriminatedName());
        getLogger().info("Open the following url to invite the bot: " + invite);

        // PlayerController must exist first because ProximityController is given it.
        this.playerController = new PlayerController(this);
        this.proximityController = new ProximityController(playerController, this);
        // Links are restored before any listener or command is registered, so those handlers see
        // the saved links from their first call.
        playerController.restorePlayers();

        this.api.addListener(new VerifyDiscordCommand(playerController, this));
        getCommand("verify").setExecutor(new VerifyMinecraftCommand(playerController, this));

        this.api.addListener(new UnVerifyDiscordCommand(playerController, proximityController, this));
        getCommand("unverify").setExecutor(new UnVerifyMinecraftCommand(playerController, proximityController, this));

        this.api.addListener(new ChannelDelete(proximityController));

        getServer().getPluginManager().registerEvents(new PlayerJoin(playerController), this);
        getServer().getPluginManager().registerEvents(new PlayerLeave(playerController, proximityController), this);

        ProximityRunnable runnable = new ProximityRunnable(proximityController);

        long delay = 0;
        int seconds = getConfig().getInt("interval");
        // Bukkit timers count in ticks, at 20 per second, so an interval of 5 gives a period of
        // 100 ticks; a delay of 0 starts the task on the next tick.
        long period = 20 * seconds;
        runnable.runTaskTimer(this, delay, period);

        // Fills lobbies with each Discord server's lobby voice channel, creating the category and
        // channel where they are missing.
        proximityController.reloadLobbies();

    }

}
