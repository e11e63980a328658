package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLoader;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import stub.Console;

/**
 * Stand-in for Bukkit's JavaPlugin: the members called here, with config.yml kept in the data
 * folder that the server (stub.MinecraftServer) gives it, and a logger that writes to its console.
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File configFile;
    private Map<String, PluginCommand> commands;
    private Logger logger;
    private FileConfiguration config;

    public final void init(Server server, File dataFolder, String name, Map<String, PluginCommand> commands) {
        this.server = server;
        this.configFile = new File(dataFolder, "config.yml");
        this.commands = commands;
        this.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                Console.print("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    /**
     * Bukkit returns the plugin's loader; this casts the server.
     */
    public PluginLoader getPluginLoader() {
        return (PluginLoader) server;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            configFile.getParentFile().mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Bukkit also takes the jar's config.yml as defaults; here only the file's own values count,
     * so a missing key reads null or 0.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            Map<String, Object> values = null;
            try (Reader in = new FileReader(configFile)) {
                values = new Yaml().load(in);
            } catch (IOException e) {
                // No config.yml yet: the configuration starts empty.
            }
            config = new FileConfiguration(values == null ? new LinkedHashMap<>() : values);
        }
        return config;
    }

    /**
     * Bukkit logs a failed save; this stub throws UncheckedIOException.
     */
    public void saveConfig() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = new FileWriter(configFile)) {
            new Yaml(options).dump(getConfig().getValues(), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
