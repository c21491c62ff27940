/*
 * Loads the plugin's YAML configuration into static state shared by every caller: generator
 * sections from the generators folder, virtual entry definitions from the virtual-entries folder,
 * and gui.yml. On first run the default folders and gui.yml are copied from the plugin jar. Both
 * the constructor and the reload hook call reload(), which clears the maps and then fills them
 * again. Generator sections are stored raw under their key, while each virtual entry is parsed and
 * checked field by field; an entry that fails a check is dropped with a warning. The static
 * getters return nothing useful until reload() has set the directories.
 */
package net.zenvanor.vortexgens.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexgens.VortexGens;
import net.zenvanor.vortexgens.core.hooks.internal.ReloadHook;
import net.zenvanor.vortexgens.core.vinject.annotation.RegisterReloadHook;
import net.zenvanor.vortexgens.core.vinject.serializer.ItemStackSerializer;
import net.zenvanor.vortexgens.virtual.TimeParser;
import net.zenvanor.vortexgens.virtual.VirtualCollectMode;
import net.zenvanor.vortexgens.virtual.VirtualEntryDefinition;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

@Component(priority = 1)
@RegisterReloadHook
public class ConfigManager implements ReloadHook {

    private static File file;
    /**
     * Set by reload(); getGeneratorFiles throws a NullPointerException while this is still null.
     */
    private static File generatorsDirectory;
    private static File virtualEntriesDirectory;
    private static File guiFile;
    private static FileConfiguration guiConfig;
    /**
     * Keyed by generator id across all files; a key repeated in another file overwrites the
     * earlier one, and listFiles has no guaranteed order.
     */
    private static final Map<String, ConfigurationSection> generatorConfigs = new HashMap<>();
    /**
     * Holds only entries that parsed fully and are enabled.
     */
    private static final Map<String, VirtualEntryDefinition> virtualEntries = new HashMap<>();
    /**
     * Shared by readItem and serializeItem so items are read and written in the same map format.
     */
    private static final ItemStackSerializer ITEM_STACK_SERIALIZER = new ItemStackSerializer();

    /**
     * Loading at construction fills the static maps as soon as the component is created.
     */
    public ConfigManager() {
        reload();
    }

    public static void reload() {
        // Clearing first makes ids removed from disk disappear after a reload.
        generatorConfigs.clear();
        virtualEntries.clear();
        try {
            // mkdir creates only the last directory level.
            if (!VortexGens.getInstance().getDataFolder().exists()) {
                VortexGens.getInstance().getDataFolder().mkdir();
            }
            generatorsDirectory = new File(VortexGens.getInstance().getDataFolder(), "generators");
            // Defaults are copied only when the folder is absent, so an existing folder, even an
            // empty one, is never refilled.
            if (!generatorsDirectory.exists()) {
                generatorsDirectory.mkdir();
                // The code source location of the plugin class gives the path of the jar the
                // defaults are read from.
                copyFolderFromJar(Paths.get(VortexGens.getInstance().getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).toString(), "generators", generatorsDirectory.getAbsolutePath());
            }
            virtualEntriesDirectory = new File(VortexGens.getInstance().getDataFolder(), "virtual-entries");
            if (!virtualEntriesDirectory.exists()) {
                virtualEntriesDirectory.mkdir();
                copyFolderFromJar(Paths.get(VortexGens.getInstance().getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).toString(), "virtual-entries", virtualEntriesDirectory.getAbsolutePath());
            }
            guiFile = new File(VortexGens.getInstance().getDataFolder(), "gui.yml");
            // Copied from the /gui.yml resource only when missing, so edits made on disk are kept.
            if (!guiFile.exists()) {
                try (InputStream in = VortexGens.getInstance().getClass().getResourceAsStream("/gui.yml")) {
                    Files.copy(in, guiFile.toPath());
                }
            }
            guiConfig = YamlConfiguration.loadConfiguration(guiFile);
            // The try sits inside each file's loop, so one bad file is logged and the others still
            // load.
            getGeneratorFiles().stream().forEach(file -> {
                FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                try {
                    // getKeys(false) takes only the direct children of Generators, one section per
                    // generator id.
                    if (config.getConfigurationSection("Generators") != null) {
                        for (String key : config.getConfigurationSection("Generators").getKeys(false)) {
                            generatorConfigs.put(key, config.getConfigurationSection("Generators." + key));
                        }
                    }
                } catch (Exception ex) {
                    VortexGens.getInstance().getLogger().severe("Error loading generator data from " + file.getName());
                    ex.printStackTrace();
                }
            });
            // Runs after the generator files, within the same outer try.
            loadVirtualEntries();
        } catch (Exception ex) {
            // Any exception here stops the remaining steps and is only printed, so maps already
            // cleared stay as far as they had been refilled.
            ex.printStackTrace();
        }
    }

    public static List<File> getGeneratorFiles() {
        // Only .yml files count; requireNonNull throws when listFiles returns null because the
        // folder is missing or unreadable.
        return Arrays.stream(Objects.requireNonNull(generatorsDirectory.listFiles()))
                .filter(file -> file.getName().endsWith(".yml"))
                .collect(Collectors.toList());
    }

    public static List<File> getVirtualEntryFiles() {
        // Unlike getGeneratorFiles, this returns an empty list instead of throwing.
        if (virtualEntriesDirectory == null || virtualEntriesDirectory.listFiles() == null) {
            return List.of();
        }
        return Arrays.stream(Objects.requireNonNull(virtualEntriesDirectory.listFiles()))
                .filter(file -> file.getName().endsWith(".yml"))
                .collect(Collectors.toList());
    }

    public static ConfigurationSection getGeneratorData(String name) {
        return generatorConfigs.get(name);
    }

    public static Map<String, VirtualEntryDefinition> getVirtualEntries() {
        // Map.copyOf returns an unmodifiable snapshot, so callers cannot change the loaded
        // entries.
        return Map.copyOf(virtualEntries);
    }

    public static VirtualEntryDefinition getVirtualEntry(String id) {
        // Returns null for ids that are unknown, invalid or disabled.
        return virtualEntries.get(id);
    }

    public static File getVirtualEntriesDirectory() {
        return virtualEntriesDirectory;
    }

    public static FileConfiguration getGuiConfig() {
        return guiConfig;
    }

    private static void loadVirtualEntries() {
        // Files without an Entries section, and keys under it that are not sections, are skipped.
        for (File file : getVirtualEntryFiles()) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(file);
            ConfigurationSection entriesSection = config.getConfigurationSection("Entries");
            if (entriesSection == null) {
                continue;
            }
            for (String key : entriesSection.getKeys(false)) {
                ConfigurationSection section = entriesSection.getConfigurationSection(key);
                if (section == null) {
                    continue;
                }
                VirtualEntryDefinition entry = parseVirtualEntry(file, key, section);
                // A null result was already warned about in parseVirtualEntry; disabled entries
                // are dropped without a message.
                if (entry == null || !entry.isEnabled()) {
                    continue;
                }
                virtualEntries.put(key, entry);
            }
        }
        VortexGens.getInstance().getLogger().info("Loaded " + virtualEntries.size() + " virtual generator entries.");
    }

    private static VirtualEntryDefinition parseVirtualEntry(File file, String key, ConfigurationSection section) {
        VirtualEntryDefinition entry = new VirtualEntryDefinition();
        entry.setId(key);

        try {
            // Defaults to ITEM; the value is trimmed and uppercased, so " item " resolves to ITEM.
            entry.setCollectMode(VirtualCollectMode.valueOf(section.getString("Collect Mode", "ITEM").trim().toUpperCase()));
        } catch (Exception ex) {
            warnVirtualEntry(file, key, "invalid Collect Mode");
            return null;
        }

        try {
            // Any exception from TimeParser disables the entry and adds its message to the
            // warning; both the raw text and the parsed seconds are kept.
            String generationTime = section.getString("Generation Time");
            long generationSeconds = TimeParser.parseSeconds(generationTime);
            entry.setGenerationTime(generationTime);
            entry.setGenerationTimeSeconds(generationSeconds);
        } catch (Exception ex) {
            warnVirtualEntry(file, key, "invalid Generation Time: " + ex.getMessage());
            return null;
        }

        try {
            // String.valueOf accepts a YAML number or a string; -5 is clamped to 0 by max, while
            // 1.5 or "abc" fails BigInteger parsing and disables the entry.
            String maxStored = String.valueOf(section.get("Max Stored", "10000"));
            entry.setMaxStored(new BigInteger(maxStored).max(BigInteger.ZERO));
        } catch (Exception ex) {
            warnVirtualEntry(file, key, "invalid Max Stored");
            return null;
        }

        // Every mode needs a display item.
        entry.setDisplayItem(readItem(section.getConfigurationSection("Display Item")));
        if (entry.getDisplayItem() == null) {
            warnVirtualEntry(file, key, "missing or invalid Display Item");
            return null;
        }

        // ITEM mode needs a Generated Item; any other mode needs a non-empty Commands list, and a
        // missing key reads as an empty list.
        if (entry.getCollectMode() == VirtualCollectMode.ITEM) {
            entry.setGeneratedItem(readItem(section.getConfigurationSection("Generated Item")));
            if (entry.getGeneratedItem() == null) {
                warnVirtualEntry(file, key, "ITEM mode requires Generated Item");
                return null;
            }
        } else {
            entry.setCommands(section.getStringList("Commands"));
            if (entry.getCommands() == null || entry.getCommands().isEmpty()) {
                warnVirtualEntry(file, key, "COMMAND mode requires Commands");
                return null;
            }
        }

        return entry;
    }

    public static ItemStack readItem(ConfigurationSection section) {
        // A missing section, an air item and a deserialization exception all come back as null, so
        // callers need only a null check.
        if (section == null) {
            return null;
        }
        try {
            Map<String, Object> values = section.getValues(false);
            ItemStack item = ITEM_STACK_SERIALIZER.deserialize(values);
            if (item == null || item.getType().isAir()) {
                return null;
            }
            return item;
        } catch (Exception ex) {
            return null;
        }
    }

    public static Map<String, Object> serializeItem(ItemStack itemStack) {
        // Inverse of readItem, using the same serializer instance.
        return ITEM_STACK_SERIALIZER.serialize(itemStack);
    }

    private static void warnVirtualEntry(File file, String key, String reason) {
        VortexGens.getInstance().getLogger().warning("Disabled virtual entry '" + key + "' in " + file.getName() + ": " + reason);
    }

    public static void copyFolderFromJar(String jarPath, String folderPath, String destinationPath) throws IOException {
        // Copies every jar file whose name starts with folderPath into destinationPath.
        try (JarFile jarFile = new JarFile(jarPath)) {

            Path destinationDir = Paths.get(destinationPath);
            Files.createDirectories(destinationDir);

            // Directory entries are skipped; their paths are recreated from the file entries
            // below.
            for (JarEntry entry : jarFile.stream()
                    .filter(e -> !e.isDirectory() && e.getName().startsWith(folderPath))
                    .collect(Collectors.toList())) {

                // Removes the folder name and its slash, so "generators/a.yml" becomes "a.yml"
                // inside the destination folder.
                Path targetFile = destinationDir.resolve(entry.getName().substring(folderPath.length() + 1));
                // Creates nested subfolders so deeper jar paths keep their structure.
                Files.createDirectories(targetFile.getParent());
                // REPLACE_EXISTING overwrites a file that is already at the target path.
                Files.copy(jarFile.getInputStream(entry), targetFile, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    @Override
    public void onReload() {
        reload();
    }

}
