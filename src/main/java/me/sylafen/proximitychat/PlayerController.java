/*
 * Keeps the links between Discord users and Minecraft players in three Guava BiMaps: pending
 * verification codes, links for players who are online, and links for offline players keyed by
 * UUID. A link moves between the online and offline maps through loadPlayer and unloadPlayer.
 * Links are stored in the plugin config as "players.<uuid>" mapped to the Discord id string.
 * restorePlayers rebuilds both maps from that section, and savePlayers rewrites the section from
 * both maps.
 */
package me.sylafen.proximitychat;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.javacord.api.entity.user.User;

public class PlayerController {

    /**
     * Because this is a BiMap, each code maps to one user and each user to one code.
     */
    public BiMap<Integer, User> codes;
    public BiMap<Player, User> players;
    public BiMap<UUID, User> offlinePlayers;

    public ProximityChat proximityChat;

    public PlayerController(ProximityChat proximityChat) {

        this.proximityChat = proximityChat;

        this.codes = HashBiMap.create();
        this.players = HashBiMap.create();
        this.offlinePlayers = HashBiMap.create();

    }

    public void savePlayers() {
        // Clearing the whole section first means links removed since the last save are dropped
        // from the file.
        proximityChat.getConfig().set("players", null);
        for (UUID uuid : offlinePlayers.keySet()) {
            String id = offlinePlayers.get(uuid).getIdAsString();
            proximityChat.getConfig().set("players." + uuid, id);
        }
        // Online links are written after offline ones, so if a UUID is in both maps, the online
        // user's id is the one kept.
        for (Player p : players.keySet()) {
            String id = players.get(p).getIdAsString();
            UUID uuid = p.getUniqueId();
            proximityChat.getConfig().set("players." + uuid, id);
        }
        proximityChat.saveConfig();
    }

    public void restorePlayers() {
        if (!proximityChat.getConfig().contains("players")) return;
        proximityChat.getConfig().getConfigurationSection("players").getKeys(false).forEach(key -> {
            String id = proximityChat.getConfig().getString("players." + key);
            try {
                // Blocks on each Discord lookup in turn; a failed lookup is rethrown unchecked,
                // which stops the remaining entries from loading.
                User user = proximityChat.getApi().getUserById(id).get();
                // Players who are already online at restore time go straight into the online map;
                // the rest wait in offlinePlayers until loadPlayer.
                Player p = Bukkit.getPlayer(UUID.fromString(key));
                if (p == null) {
                    offlinePlayers.put(UUID.fromString(key), user);
                } else {
                    players.put(p, user);
                }
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    public int getVerifyCode(User user) {
        Random random = new SecureRandom();
        int salt = random.nextInt(1000000);
        int time = (int) System.currentTimeMillis();
        // The clock is cut to its low 32 bits, so the code can be negative; for example, a
        // truncated time of 5,000,000 with a salt of 250,000 gives 4,750,000.
        int code = time - salt;
        // The user's previous code must be dropped first, because HashBiMap.put throws
        // IllegalArgumentException when the value is already bound to a different key.
        codes.inverse().remove(user);
        codes.put(code, user);
        return code;
    }

    public void verifyPlayer(Player p, User u) {
        if (players.containsKey(p)) {
            players.remove(p);
        }
        // Any earlier link for p was cleared above, but u must not still be linked to another
        // player, or put throws.
        players.put(p, u);
        UUID uuid = p.getUniqueId();
        String did = u.getIdAsString();
        proximityChat.getConfig().set("players." + uuid, did);
        proximityChat.saveConfig();
    }

    public boolean isVerified(User user) {
        return players.inverse().containsKey(user) || offlinePlayers.inverse().containsKey(user);
    }

    public boolean isVerified(Player p) {
        // A player whose link is still in the offline map counts as verified, matched by UUID.
        return players.containsKey(p) || offlinePlayers.containsKey(p.getUniqueId());
    }

    public void loadPlayer(Player p) {
        UUID uuid = p.getUniqueId();
        if (offlinePlayers.containsKey(uuid)) {
            User user = offlinePlayers.get(uuid);
            players.put(p, user);
            offlinePlayers.remove(uuid);
        }
    }

    public void unloadPlayer(Player p) {
        if (players.containsKey(p)) {
            offlinePlayers.put(p.getUniqueId(), players.get(p));
            players.remove(p);
        }
    }

    public void unlinkMinecraftPlayer(Player p) {
        // Only the online map changes; the config entry stays until savePlayers rewrites the
        // section.
        players.remove(p);
    }

    public void unlinkDiscordUser(User user) {
        if (players.inverse().containsKey(user)) {
            players.inverse().remove(user);
        } else if (offlinePlayers.inverse().containsKey(user)) {
            offlinePlayers.inverse().remove(user);
        }
    }

}
