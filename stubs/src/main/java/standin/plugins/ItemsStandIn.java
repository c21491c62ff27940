// Stand-in: base of the Oraxen, Nexo and MMOItems stand-ins; ids read from plugins/<Name>/items.yml, each standing for a vanilla material.
package standin.plugins;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class ItemsStandIn extends JavaPlugin {
    private static final Map<String, ItemsStandIn> ENABLED = new ConcurrentHashMap<>();
    private final Map<String, Material> ids = new LinkedHashMap<>();
    private final String defaults;

    protected ItemsStandIn(String defaults) {
        this.defaults = defaults;
    }

    @Override
    public void onEnable() {
        File file = new File(getDataFolder(), "items.yml");
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                Files.writeString(file.toPath(), defaults);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ids.clear();
        for (String key : yaml.getKeys(true)) {
            if (yaml.isConfigurationSection(key)) continue;
            Material material = Material.getMaterial(String.valueOf(yaml.getString(key)).toUpperCase(Locale.ROOT));
            if (material == null) getLogger().warning("Unknown material for " + key + " in " + file);
            else ids.put(key, material);
        }
        ENABLED.put(getName(), this);
    }

    @Override
    public void onDisable() {
        ENABLED.remove(getName());
    }

    public static Set<String> ids(String plugin) {
        ItemsStandIn p = ENABLED.get(plugin);
        return p == null ? Set.of() : Collections.unmodifiableSet(p.ids.keySet());
    }

    // A new item of the id's material, carrying the id in its persistent data under <plugin>:id.
    public static ItemStack item(String plugin, String id) {
        ItemsStandIn p = ENABLED.get(plugin);
        Material material = p == null ? null : p.ids.get(id);
        if (material == null) return null;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin.toLowerCase(Locale.ROOT), "id"), PersistentDataType.STRING, id);
        item.setItemMeta(meta);
        return item;
    }

    public static void place(String plugin, String id, Location location) {
        ItemsStandIn p = ENABLED.get(plugin);
        Material material = p == null ? null : p.ids.get(id);
        if (material != null) location.getBlock().setType(material);
    }
}
