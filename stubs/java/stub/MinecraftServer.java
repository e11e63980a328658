/*
 * Runs one plug-in from plugin.yml against a small Bukkit server that tracks players, worlds,
 * commands, listeners and tick timers, with no game behind it.
 */
package stub;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Minecraft server running Bukkit, not a game: it loads the plug-in from its
 * plugin.yml with a data folder under plugins/, keeps worlds and players with positions, fires
 * join and quit events, runs commands and counts ticks for the plug-in's timers.
 */
public class MinecraftServer implements Server, PluginManager, PluginLoader {
    public final JavaPlugin plugin;
    public boolean enabled;
    public final Map<String, Online> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final List<Timer> timers = new ArrayList<>();
    private long tick;
    private final CommandSender console = message -> Console.print("[to console] " + message);

    @SuppressWarnings("unchecked")
    public MinecraftServer(File folder) throws ReflectiveOperationException {
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        ((Map<String, Map<String, String>>) description.get("commands")).forEach((command, info) ->
                commands.put(command, new PluginCommand(info.get("usage"))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), name, commands);
    }

    public void start() {
        enabled = true;
        plugin.onEnable();
    }

    public void stop() {
        disablePlugin(plugin);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!enabled) return;
        enabled = false;
        handlers.clear();
        timers.clear();
        this.plugin.onDisable();
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, and EventHandler priority and ignoreCancelled are
        // ignored, so handlers run in registration order, unlike Bukkit.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(new Object[]{listener, method});
        }
    }

    private void fire(Object event) throws ReflectiveOperationException {
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[1];
            // A handler's exception leaves fire wrapped in InvocationTargetException, where Bukkit
            // logs it and goes on to the next handler.
            if (method.getParameterTypes()[0].isInstance(event)) method.invoke(handler[0], event);
        }
    }

    public BukkitTask schedule(Runnable task, long delay, long period) {
        Timer timer = new Timer(task, tick + delay, Math.max(1, period));
        timers.add(timer);
        return timer;
    }

    /** A timer runs in the tick after its next one, and then once a period. */
    private static final class Timer implements BukkitTask {
        private final Runnable task;
        private long next;
        private final long period;

        Timer(Runnable task, long next, long period) {
            this.task = task;
            this.next = next;
            this.period = period;
        }
    }

    /** Runs the given number of ticks, 20 to a second, with the timers that fall due. */
    public void tick(long count) {
        for (long end = tick + count; tick < end; ) {
            tick++;
            for (Timer timer : new ArrayList<>(timers)) {
                if (timer.next < tick) {
                    timer.next += timer.period;
                    try {
                        timer.task.run();
                    } catch (RuntimeException e) {
                        Console.print("A task of the plug-in failed: " + e);
                    }
                }
            }
        }
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public Online join(String name, String world, double x, double y, double z) throws ReflectiveOperationException {
        Online player = new Online(name);
        player.moveTo(world, x, y, z);
        players.put(name, player);
        fire(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) throws ReflectiveOperationException {
        fire(new PlayerQuitEvent(players.get(name)));
        players.remove(name);
    }

    /** Runs a command line for a player by name, or for "console". */
    public void command(String sender, String command, String... args) {
        CommandSender who = sender.equals("console") ? console : players.get(sender);
        PluginCommand known = commands.get(command);
        if (known == null) who.sendMessage("Unknown command.");
        else known.execute(who, command, args);
    }

    /** An online player; its UUID is made from its name, as an offline-mode server does. */
    public class Online implements Player {
        public final String name;
        public final UUID id;
        private World world;
        private double x, y, z;

        Online(String name) {
            this.name = name;
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        public void moveTo(String world, double x, double y, double z) {
            this.world = worlds.computeIfAbsent(world, w -> () -> w);
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public List<Entity> getNearbyEntities(double dx, double dy, double dz) {
            // Only other online players count as entities, since this server keeps no others.
            return players.values().stream().filter(p -> p != this && p.world == world
                    && Math.abs(p.x - x) <= dx && Math.abs(p.y - y) <= dy && Math.abs(p.z - z) <= dz).map(p -> (Entity) p).toList();
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            Console.print("[to " + name + "] " + message);
        }
    }
}
