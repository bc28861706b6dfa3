// Stand-in for the Bukkit API, which no registry serves here.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** Reads plugin.yml. */
@SuppressWarnings("unchecked")
public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    /**
     * Checks no required keys; Bukkit throws InvalidDescriptionException when name, main or
     * version is missing.
     */
    public PluginDescriptionFile(InputStream stream) {
        map = new Yaml().load(stream);
    }

    public String getName() {
        return (String) map.get("name");
    }

    public String getMain() {
        return (String) map.get("main");
    }

    public String getVersion() {
        return String.valueOf(map.get("version"));
    }

    public List<String> getAuthors() {
        return (List<String>) map.getOrDefault("authors", List.of());
    }

    public Map<String, Object> getCommands() {
        return (Map<String, Object>) map.getOrDefault("commands", Map.of());
    }
}
