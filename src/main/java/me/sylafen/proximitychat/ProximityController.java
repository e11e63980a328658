/*
 * Groups linked players who stand near each other in the same world and moves their Discord users
 * into one voice channel per group. reloadLobbies finds or creates a category and a lobby voice
 * channel for each Discord server the bot is in. calculateProximities works per server and per
 * world: it collects players whose user sits in the lobby or in a tracked proximity channel,
 * clusters them with getNearPlayers, reuses or creates a hidden channel for each cluster, moves
 * the users, and deletes empty channels whose index is no longer used. channels records the
 * proximity channels this class created for each server.
 */
package me.sylafen.proximitychat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.javacord.api.entity.channel.ChannelCategory;
import org.javacord.api.entity.channel.ChannelCategoryBuilder;
import org.javacord.api.entity.channel.RegularServerChannel;
import org.javacord.api.entity.channel.ServerVoiceChannel;
import org.javacord.api.entity.channel.ServerVoiceChannelBuilder;
import org.javacord.api.entity.permission.PermissionType;
import org.javacord.api.entity.permission.Permissions;
import org.javacord.api.entity.permission.PermissionsBuilder;
import org.javacord.api.entity.permission.Role;
import org.javacord.api.entity.server.Server;
import org.javacord.api.entity.user.User;

public class ProximityController {

    private final PlayerController controller;
    private final ProximityChat plugin;

    /**
     * calculateProximities only visits servers present here, so a server takes part once
     * reloadLobbies has stored its lobby.
     */
    public ConcurrentHashMap<Server, ServerVoiceChannel> lobbies;
    public HashMap<Server, ArrayList<ServerVoiceChannel>> channels;

    public ProximityController(PlayerController controller, ProximityChat plugin) {
        this.controller = controller;
        this.plugin = plugin;
        // Setup lobbies
        lobbies = new ConcurrentHashMap<Server, ServerVoiceChannel>();
        channels = new HashMap<Server, ArrayList<ServerVoiceChannel>>();
    }

    /**
     * Builds p's group as a chain: anyone within d blocks on each axis of a group member joins the
     * group. For example, with d = 25 and players A, B and C at x = 0, 20 and 40, A finds B, the
     * recursive call from B finds C, and all three end up together even though A and C are 40
     * apart.
     */
    public ArrayList<Player> getNearPlayers(Player p, ArrayList<Player> ungroupedPlayers, int d) {
        ArrayList<Player> players = new ArrayList<Player>();
        for (Entity e : p.getNearbyEntities(d, d, d)) {
            if (e instanceof Player target) {
                if (ungroupedPlayers.contains(target)) {
                    players.add(target);
                    // Removing each neighbour from the shared list stops recursive calls from
                    // claiming it again. p itself stays in the list, so the caller has to remove
                    // it.
                    ungroupedPlayers.remove(target);
                }
            }
        }
        if (players.size() == 0) {
            players.add(p);
            return players;
        }
        players.add(p);
        // Only entries present before this loop are walked. Players appended during it came from a
        // recursive call that has already expanded them, and the contains check keeps p and others
        // from appearing twice.
        for (int i = players.size() - 1; i >= 0; i--) {
            Player target = players.get(i);
            if (target != p) {
                ArrayList<Player> targetPlayers = getNearPlayers(target, ungroupedPlayers, d);
                for (Player j : targetPlayers) {
                    if (!players.contains(j)) {
                        players.add(j);
                    }
                }
            }
        }
        return players;
    }

    public void reloadLobbies() {
        servers:
        for (Server server : plugin.getApi().getServers()) {
            // The config names are read once for each server, and matching is case-insensitive;
            // the first category with that name is used.
            String categoryName = plugin.getConfig().getString("category_name");
            String channelName = plugin.getConfig().getString("channel_name");

            ChannelCategory channelCategory;

            if (server.getChannelCategoriesByNameIgnoreCase(categoryName).size() == 0) {
                // join blocks until Discord returns the created category, because the lobby
                // channel has to be placed inside it.
                channelCategory = new ChannelCategoryBuilder(server).setName(categoryName).create().join();
            } else {
                channelCategory = server.getChannelCategoriesByNameIgnoreCase(categoryName).get(0);
            }

            for (RegularServerChannel channel : channelCategory.getChannels()) {
                if (!channel.asServerVoiceChannel().isPresent()) continue;
                if (channel.getName().equalsIgnoreCase(channelName)) {
                    lobbies.put(server, channel.asServerVoiceChannel().get());
                    // Finding the lobby skips channel creation for this server and moves on to the
                    // next one.
                    continue servers;
                }
            }

            ServerVoiceChannel newChannel = new ServerVoiceChannelBuilder(server)
                    .setName(channelName)
                    .setCategory(channelCategory)
                    .create().join();

            lobbies.put(server, newChannel);
        }
    }

    /**
     * Kicks the user from the first tracked channel they are connected to, then returns, so a call
     * makes at most one kick.
     */
    public void disconnectFromProximityChannel(User user) {
        for (Server server : channels.keySet()) {
            for (ServerVoiceChannel channel : channels.get(server)) {
                if (user.isConnected(channel)) {
                    channel.getServer().kickUserFromVoiceChannel(user);
                    return;
                }
            }
        }
    }

    /**
     * Only requests deletion on Discord; the channels map itself is left unchanged.
     */
    public void deleteChannels() {
        for (Server server : channels.keySet()) {
            for (ServerVoiceChannel channel : channels.get(server)) {
                channel.delete();
            }
        }
    }

    public void calculateProximities() {
        for (Server server : lobbies.keySet()) {

            // Create proximity list if not exists
            channels.putIfAbsent(server, new ArrayList<ServerVoiceChannel>());

            // Loop over worlds to avoid cross world channels
            for (World world : Bukkit.getWorlds()) {

                // Compile list of players to group
                ArrayList<Player> players = new ArrayList<Player>();
                for (Player p : controller.players.keySet()) {
                    Optional<ServerVoiceChannel> channel = controller.players.get(p).getConnectedVoiceChannel(server);
                    if (channel.isPresent()) {
                        // Only users who are already in this server's lobby or in one of its
                        // proximity channels are grouped, so linked players outside voice are left
                        // alone.
                        if (channels.get(server).contains(channel.get()) || channel.get().equals(lobbies.get(server))) {
                            if (p.getWorld() == world) {
                                players.add(p);
                            }
                        }
                    }
                }

                // Get proximity radius
                int d = plugin.getConfig().getInt("range");

                // Group players
                ArrayList<ArrayList<Player>> groups = new ArrayList<ArrayList<Player>>();
                while (players.size() > 0) {
                    Player p = players.get(0);
                    ArrayList<Player> group = getNearPlayers(p, players, d);
                    // getNearPlayers leaves the seed in the list; removeAll takes it out too, so
                    // each pass of the loop shrinks the list and the loop ends.
                    players.removeAll(group);
                    groups.add(group);
                }

                // Get category
                ChannelCategory channelCategory;

                if (lobbies.get(server).getCategory().isPresent()) {
                    channelCategory = lobbies.get(server).getCategory().get();
                } else {
                    // If the lobby has lost its category, the lobbies are rebuilt for every server
                    // before the category is read again.
                    reloadLobbies();
                    channelCategory = lobbies.get(server).getCategory().get();
                }

                // Channel names are the world name with underscores turned into hyphens plus "-"
                // and the group index; for example, group 2 in "my_world" is "my-world-2".
                String worldName = world.getName().replace('_', '-');

                // Move users
                for (int i = 0; i < groups.size(); i++) {

                    String name = worldName + "-" + i;
                    List<ServerVoiceChannel> search = channels.get(server).stream().filter(serverVoiceChannel -> serverVoiceChannel.getName().equalsIgnoreCase(name)).toList();

                    ServerVoiceChannel channel;

                    // Does channel exist
                    if (search.size() > 0) {
                        channel = search.get(0);
                    } else {
                        Role everyone = server.getEveryoneRole();

                        // New channels deny CONNECT, STREAM and VIEW_CHANNEL to the everyone role,
                        // so members reach them only by being moved there here.
                        Permissions permissions = new PermissionsBuilder().setDenied(PermissionType.CONNECT).setDenied(PermissionType.STREAM).setDenied(PermissionType.VIEW_CHANNEL).build();

                        channel = new ServerVoiceChannelBuilder(server).setName(name).setCategory(channelCategory).addPermissionOverwrite(everyone, permissions).create().join();
                        channels.get(server).add(channel);
                    }

                    for (Player p : groups.get(i)) {
                        User user = controller.players.get(p);
                        user.move(channel);
                    }
                }

                // Delete empty channels
                for (ServerVoiceChannel channel : new ArrayList<ServerVoiceChannel>(channels.get(server))) {
                    if (channel.getConnectedUsers().size() == 0) {
                        String[] fragments = channel.getName().split("-");
                        // The last hyphen-separated part is the group index, and the parts before
                        // it are joined back into the world name; for example, "my-world-3" gives
                        // id 3 and zone "my-world".
                        int id = Integer.parseInt(fragments[fragments.length - 1]);
                        String zone = "";
                        for (int i = 0; i < fragments.length - 1; i++) {
                            if (i != 0) {
                                zone += "-";
                            }
                            zone += fragments[i];
                        }
                        if (zone.equalsIgnoreCase(worldName)) {
                            // A channel is deleted only when it is empty, belongs to this world,
                            // and its index is beyond this pass's groups; with 2 groups, an empty
                            // "my-world-3" is removed, while an occupied one is kept.
                            if (id >= groups.size()) {
                                channels.get(server).remove(channel);
                                channel.delete();
                            }
                        }
                    }
                }

            }

        }
    }

}
