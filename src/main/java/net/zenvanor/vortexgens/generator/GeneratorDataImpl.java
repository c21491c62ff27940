package net.zenvanor.vortexgens.generator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;

import net.kyori.adventure.text.Component;
import net.zenvanor.vortexgens.VortexGens;
import net.zenvanor.vortexgens.api.generator.GeneratorData;
import net.zenvanor.vortexgens.api.generator.GeneratorLevel;
import net.zenvanor.vortexgens.api.generator.GeneratorMode;
import net.zenvanor.vortexgens.api.generator.entry.GeneratorEntry;
import net.zenvanor.vortexgens.config.ConfigManager;
import net.zenvanor.vortexgens.config.MainConfig;
import net.zenvanor.vortexgens.core.text.AdventureUtils;
import net.zenvanor.vortexgens.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexgens.database.GeneratorEntity;
import net.zenvanor.vortexgens.utils.ItemUtils;
import net.zenvanor.vortexgens.virtual.VirtualLevelEntry;
import net.zenvanor.vortexgens.virtual.VirtualStatusHologramSettings;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generator type built from its "Generators.<key>" config section. Levels and maxLevel are fixed
 * once the constructor finishes.
 */
public class GeneratorDataImpl implements GeneratorData {
    @Getter
    private final String key;
    @Getter
    private final String displayName;
    @Getter
    private final ItemStack item;
    private final List<String> hologramLines;
    @Getter
    private final List<String> hologramLinesCooldown;
    private final boolean hologramEnabled;
    private final boolean breakNaturally;
    @Getter
    private final VirtualStatusHologramSettings virtualStatusHologramSettings;
    @Getter
    private final GeneratorMode generatorMode;
    private final Set<GeneratorLevel> levels;
    /**
     * -- GETTER --
     *  Get the maximum level of this generator, from this config.
     *
     * @return the maximum level of this generator, from this config.
     */
    @Getter
    private int maxLevel = 0;
    /**
     * Stays -1 when stacking is disabled; otherwise it is at least 1 for the global value.
     */
    private int maxStackSize;



    public GeneratorDataImpl(String key, FileConfiguration config, MainConfig mainConfig) {
        levels = new HashSet<>();

        this.key = key;
        boolean isStackingEnabled = mainConfig.getStackingEnabled();

        if (isStackingEnabled) {
            int globalStackSize = mainConfig.getMaxStackSize();
            // Only the global value is checked against 1. A per-generator override is taken as
            // written.
            if (globalStackSize < 1) {
                throw new RuntimeException("Global Max stack size must be at least 1! Check your config.yml");
            }

            // A per-generator value from ConfigManager overrides the global stack size
            ConfigurationSection genSection = ConfigManager.getGeneratorData(this.key);
            if (genSection != null && genSection.isSet("Max Stack Size")) {
                // The fallback here never applies, because isSet already confirmed the key exists.
                this.maxStackSize = genSection.getInt("Max Stack Size", globalStackSize);
            } else {
                this.maxStackSize = globalStackSize;
            }
        } else {
            this.maxStackSize = -1;
        }

        // A missing Item section throws NullPointerException from requireNonNull before the AIR
        // check.
        ItemStack stack = ItemUtils.getItemFromConfig(Objects.requireNonNull(config.getConfigurationSection("Generators." + key + ".Item")));

        // Both a null item and AIR are rejected, so every built generator has a real item.
        if (stack == null || stack.getType().equals(Material.AIR)) {
            throw new NullPointerException("Item for " + key + " is null! Please check your config.");
        }
        this.item = stack;

        //FORMATTING HAPPENS IN getItem() METHOD
        this.displayName = config.getString("Generators." + key + ".Item.Name");

        // valueOf is case-sensitive and throws IllegalArgumentException for an unknown mode name.
        // NORMAL is used only when Mode is absent.
        this.generatorMode = GeneratorMode.valueOf(config.getString("Generators." + key + ".Mode", GeneratorMode.NORMAL.name()));

        //Load levels
        ConfigurationSection levelsSection = config.getConfigurationSection("Generators." + key + ".Levels");
        if (levelsSection != null) {
            Set<String> levelKeys = levelsSection.getKeys(false);
            for (String level : levelKeys) {
                ConfigurationSection section = config.getConfigurationSection("Generators." + key + ".Levels." + level);
                if (section == null) {
                    continue;
                }
                // Every level key must parse as an integer, otherwise Integer.parseInt throws and
                // loading fails.
                this.levels.add(new GeneratorLevelImpl(key, section, Integer.parseInt(level), generatorMode));
            }
            // This is the highest level number, not the count. Levels 1, 2 and 5 give 5. No levels
            // give 0.
            this.maxLevel = this.levels.stream().mapToInt(GeneratorLevel::getLevel).max().orElse(0);
        }

        // Holograms and natural breaking default to true when unset. Missing line lists come back
        // empty.
        this.hologramEnabled = config.getBoolean("Generators." + key + ".Hologram.Enabled", true);
        this.hologramLines = config.getStringList("Generators." + key + ".Hologram.Ready Lines");
        this.hologramLinesCooldown = config.getStringList("Generators." + key + ".Hologram.Cooldown Lines");
        this.breakNaturally = config.getBoolean("Generators." + key + ".Break Naturally", true);
        this.virtualStatusHologramSettings = loadVirtualStatusHologram(config.getConfigurationSection("Generators." + key + ".Virtual Status Hologram"));
    }


    /**
     * Get the item representation of this generator based on the level and amount.
     * @param level the level of the generator
     * @param amount the amount of the generator
     * @return the item representation of this generator.
     */
    public ItemStack getItem(int level, int amount) {
        // Clone the item
        ItemStack item = this.item.clone();
        // The clone keeps the shared template item unchanged across calls.
        item.setAmount(amount);
        Component displayName = AdventureUtils.formatComponent(this.displayName, new MiniMessagePlaceholder("level", String.valueOf(level)));
        AdventureUtils.formatItemName(item, displayName);

        // Set the item metadata
        ItemMeta meta = item.getItemMeta();

        // Set the generator item key
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // These tags let a placed or dropped item be traced back to this generator key and level.
        container.set(ItemUtils.GENERATOR_ITEM_KEY, PersistentDataType.STRING, key);
        container.set(ItemUtils.GENERATOR_LEVEL_KEY, PersistentDataType.INTEGER, level);
        // getItemMeta returns a copy, so the tags only stick once the meta is written back.
        item.setItemMeta(meta);

        return item;
    }


    /**
     * Convert this generator to a generator object.
     * @param location the location of the generator
     * @param owner the owner of the generator
     * @param level the level of the generator
     * @param amount the amount of the generator
     * @return the generator object.
     */
    public @NotNull GeneratorImpl toGenerator(Location location, UUID owner, int level, int amount) {
        // Builds a fresh entity from the arguments without checking that the level exists in this
        // config.
        GeneratorEntity entity = new GeneratorEntity();
        entity.setKey(key);
        entity.setLocation(location);
        entity.setOwner(owner);
        entity.setLevel(level);
        entity.setAmount(amount);
        return new GeneratorImpl(this, entity);
    }

    /**
     * Check if this generator has holograms enabled.
     * @return true if holograms are enabled, false otherwise.
     */
    public boolean isHologramsEnabled() {
        return hologramEnabled;
    }

    /**
     * Get the hologram lines for this generator when it is ready.
     * @return the hologram lines for this generator when it is ready.
     */
    public List<String> getHologramLinesDefault() {
        return hologramLines;
    }

    /**
     * Check if this generator should break naturally when destroyed.
     * @return true if it should break naturally, false otherwise.
     */
    public boolean breakNaturally() {
        return breakNaturally;
    }

    /**
     * Get the entries for this generator at a certain level.
     * @param level the level of the generator
     * @return the entries for this generator at the specified level.
     */
    public List<GeneratorEntry> getEntries(int level) {
        // The cast holds because the constructor fills levels only with GeneratorLevelImpl. An
        // unknown level gives a new empty list.
        GeneratorLevelImpl generatorLevel = (GeneratorLevelImpl) this.levels.stream().filter(candidate -> candidate.getLevel() == level).findFirst().orElse(null);
        if (generatorLevel == null) {
            return new ArrayList<>();
        }

        return generatorLevel.getEntries();
    }

    /**
     * Get the upgrade cost for this generator at a certain level.
     * @param level the level of the generator
     * @return the upgrade cost for this generator at the specified level.
     */
    public BigDecimal getUpgradeCost(int level) {
        // Unlike getEntries, an unknown level throws instead of returning a default.
        GeneratorLevel generatorLevel = this.levels.stream().filter(candidate -> candidate.getLevel() == level).findFirst().orElse(null);
        if (generatorLevel == null) {
            throw new RuntimeException("Generator level " + level + " does not exist!");
        }

        return generatorLevel.getUpgradeCost();
    }

    /**
     * Get the upgrade cost type for this generator at a certain level.
     * @param level the level of the generator
     * @return the upgrade cost type for this generator at the specified level.
     */
    public String getUpgradeCostType(int level) {
        GeneratorLevel generatorLevel = this.levels.stream().filter(candidate -> candidate.getLevel() == level).findFirst().orElse(null);
        if (generatorLevel == null) {
            throw new RuntimeException("Generator level " + level + " does not exist!");
        }

        return generatorLevel.getUpgradeCostType();
    }

    /**
     * Get the cooldown for this generator at a certain level.
     * @param level the level of the generator
     * @return the cooldown for this generator at the specified level.
     */
    public int getCooldown(int level) {
        return this.levels.stream().filter(generatorLevel -> generatorLevel.getLevel() == level).findFirst().orElse(null).getCooldown();
    }


    /**
     * Get the virtual entries for this generator at a certain level.
     * @param level the level of the generator
     * @return the virtual entries for this generator at the specified level.
     */
    public List<VirtualLevelEntry> getVirtualEntries(int level) {
        GeneratorLevelImpl generatorLevel = (GeneratorLevelImpl) this.levels.stream().filter(candidate -> candidate.getLevel() == level).findFirst().orElse(null);
        if (generatorLevel == null) {
            return new ArrayList<>();
        }

        return generatorLevel.getVirtualEntries();
    }


    /**
     * Get the material for the ready state of this generator at a certain level.
     * @param level the level of the generator
     * @return the material for the ready state of this generator at the specified level.
     */
    public String getReadyMaterial(int level) {
        // An unknown level makes orElse(null) return null, and calling on it throws. The catch
        // logs this and falls back to STONE.
        try {
            return this.levels.stream().filter(generatorLevel -> generatorLevel.getLevel() == level).findFirst().orElse(null).getReadyMaterial();
        } catch (Exception e) {
            VortexGens.getInstance().getLogger().severe("Error getting ready material for " + key + " level " + level);
            return Material.STONE.name();
        }
    }

    /**
     * Get the material for the regenerate state of this generator at a certain level.
     * @param level the level of the generator
     * @return the material for the regenerate state of this generator at the specified level.
     */
    public String getRegenerateMaterial(int level) {
        return ((GeneratorLevelImpl) this.levels.stream().filter(generatorLevelImpl -> generatorLevelImpl.getLevel() == level).findFirst().orElse(null)).getRegenerateMaterial();
    }

    /**
     * Get the identifier (key) for this generator.
     * @return the identifier (key) for this generator.
     */
    @Override
    public String getIdentifier() {
        return key;
    }

    /**
     * Get the maximum amount of generators that can be stacked.
     * If this value is -1, the generator cannot be stacked.
     *
     * @return the maximum amount of generators that can be stacked,
     * or -1 if the generator cannot be stacked.
     */
    @Override
    public int getMaxStackSize() {
        // -1 means stacking is disabled globally and this generator cannot stack.
        return maxStackSize;
    }

    /**
     * Get the generator level by level.
     *
     * @param level the level of the generator
     * @return the generator level by level, or null if it does not exist.
     */
    @Override
    @Nullable
    public GeneratorLevel getLevel(int level) {
        // Returns the first level whose number matches, or null.
        return this.levels.stream().filter(generatorLevelImpl -> generatorLevelImpl.getLevel() == level).findFirst().orElse(null);
    }

    /**
     * Get the generator levels that exist, from this identifier.
     *
     * @return the generator levels that exist, from this identifier.
     */
    @Override
    public @NotNull Set<GeneratorLevel> getLevels() {
        // This is the live internal set, so changes to it affect every level lookup. maxLevel is
        // not recomputed.
        return levels;
    }
    @Override
    public String toString() {
        // "name" shows the key and "auto" shows the generator mode.
        return "GeneratorDataImpl{" +
                "name='" + key + '\'' +
                ", displayName='" + displayName + '\'' +
                ", item=" + item +
                ", hologramLines=" + hologramLines +
                ", hologramLinesCooldown=" + hologramLinesCooldown +
                ", hologramEnabled=" + hologramEnabled +
                ", breakNaturally=" + breakNaturally +
                ", auto=" + generatorMode +
                ", levels=" + levels +
                ", maxLevel=" + maxLevel +
                '}';
    }

    /**
     * A missing section returns default settings. Missing status strings keep the defaults from
     * the settings object.
     */
    private VirtualStatusHologramSettings loadVirtualStatusHologram(ConfigurationSection section) {
        VirtualStatusHologramSettings settings = new VirtualStatusHologramSettings();
        if (section == null) {
            return settings;
        }

        // Virtual status holograms stay off unless Enabled is set explicitly.
        settings.setEnabled(section.getBoolean("Enabled", false));
        settings.setEmptyStatus(section.getString("Empty Status", settings.getEmptyStatus()));
        settings.setHasOutputStatus(section.getString("Has Output Status", settings.getHasOutputStatus()));
        settings.setFullStatus(section.getString("Full Status", settings.getFullStatus()));
        return settings;
    }
}
