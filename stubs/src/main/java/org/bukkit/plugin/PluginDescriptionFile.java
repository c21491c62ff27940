// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private List<String> depend = List.of();
    private List<String> softDepend = List.of();

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName;
        version = pluginVersion;
        main = mainClass;
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object o = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        // Checks only that name, version and main exist; Bukkit also rejects a name with
        // characters other than letters, digits, spaces, underscore, dot and hyphen, and a main
        // class under org.bukkit.
        if (!(o instanceof Map<?, ?> map) || map.get("name") == null || map.get("main") == null || map.get("version") == null)
            throw new InvalidDescriptionException("plugin.yml needs name, version and main");
        name = map.get("name").toString();
        version = map.get("version").toString();
        main = map.get("main").toString();
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
    }

    private static List<String> list(Object o) {
        List<String> l = new ArrayList<>();
        if (o instanceof List<?> x) for (Object e : x) l.add(String.valueOf(e));
        else if (o != null) l.add(o.toString());
        return List.copyOf(l);
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public List<String> getDepend() { return depend; }
    public List<String> getSoftDepend() { return softDepend; }
    public String getFullName() { return name + " v" + version; }
}
