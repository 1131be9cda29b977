/*
 * Only reading is offered, with no set or save, and a path reaches into nested maps split on dots.
 */
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Bukkit's FileConfiguration: values under dotted paths of nested maps, with an optional
 * configuration of defaults that is read when a path is unset and the caller passes no default.
 */
public class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public Object get(String path) {
        return get(path, defaults == null ? null : defaults.get(path));
    }

    public Object get(String path, Object def) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map)) {
                return def;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node == null ? def : node;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : value.toString();
    }

    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            // Every item becomes text, null and maps included, where Bukkit keeps only strings and
            // primitive values.
            list.forEach(item -> result.add(String.valueOf(item)));
        }
        return result;
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }
}
