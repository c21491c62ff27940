package net.zenvanor.vortexgens.core.text.lang;

import java.io.File;

import net.zenvanor.vortexgens.core.text.AdventureUtils;
import net.zenvanor.vortexgens.core.text.MiniMessagePlaceholder;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Messages from lang.yml in the data folder; a missing key reads as the key itself. */
public final class Lang {

    private static YamlConfiguration config = new YamlConfiguration();

    private Lang() {
    }

    public static void load(JavaPlugin plugin) {
        File file = new File(plugin.getDataFolder(), "lang.yml");
        if (!file.exists()) plugin.saveResource("lang.yml", false);
        config = YamlConfiguration.loadConfiguration(file);
    }

    public static String getString(String key) {
        return config.getString(key, key);
    }

    public static void send(CommandSender sender, String key, MiniMessagePlaceholder... placeholders) {
        AdventureUtils.sendMessage(AdventureUtils.formatComponent(getString(key), placeholders), sender);
    }
}
