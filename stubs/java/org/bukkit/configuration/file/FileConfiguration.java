package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

/** Stand-in for Bukkit's FileConfiguration: nested YAML maps read and written by dotted paths. */
public class FileConfiguration implements ConfigurationSection {
    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(String path, boolean create) {
        Map<String, Object> map = values;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1 && map != null; i++) {
            if (create && !(map.get(keys[i]) instanceof Map)) {
                map.put(keys[i], new LinkedHashMap<String, Object>());
            }
            map = map.get(keys[i]) instanceof Map ? (Map<String, Object>) map.get(keys[i]) : null;
        }
        return map;
    }

    private Object get(String path) {
        Map<String, Object> map = parent(path, false);
        return map == null ? null : map.get(path.substring(path.lastIndexOf('.') + 1));
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map map ? new FileConfiguration(map) : null;
    }

    /**
     * The deep flag is ignored: only top-level keys come back, as a live view of the map, where
     * Bukkit returns a new set that with deep true also holds nested paths.
     */
    @Override
    public Set<String> getKeys(boolean deep) {
        return values.keySet();
    }

    public void set(String path, Object value) {
        String key = path.substring(path.lastIndexOf('.') + 1);
        if (value == null) {
            Map<String, Object> map = parent(path, false);
            if (map != null) map.remove(key);
        } else {
            parent(path, true).put(key, value);
        }
    }
}
