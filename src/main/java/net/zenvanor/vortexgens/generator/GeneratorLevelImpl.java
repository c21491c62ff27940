/*
 * Parses one generator level from its configuration section into cooldown, upgrade cost and cost
 * type, the entries it generates, the block shown while ready and while regenerating, and, for
 * virtual mode, a list of virtual entry references. All parsing happens in the constructor. Bad
 * block or entity entries and missing or invalid materials are logged and skipped or replaced with
 * defaults, while a missing upgrade cost on a level above 1 aborts construction. The setters then
 * let callers adjust the cooldown and both materials after loading.
 */
package net.zenvanor.vortexgens.generator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;

import net.zenvanor.vortexgens.VortexGens;
import net.zenvanor.vortexgens.api.generator.GeneratorLevel;
import net.zenvanor.vortexgens.api.generator.GeneratorMode;
import net.zenvanor.vortexgens.api.generator.entry.GeneratorEntry;
import net.zenvanor.vortexgens.api.generator.entry.type.BlockEntry;
import net.zenvanor.vortexgens.api.generator.entry.type.CommandEntry;
import net.zenvanor.vortexgens.api.generator.entry.type.CustomBlock;
import net.zenvanor.vortexgens.api.generator.entry.type.EntityEntry;
import net.zenvanor.vortexgens.api.generator.entry.type.ItemEntry;
import net.zenvanor.vortexgens.utils.ItemUtils;
import net.zenvanor.vortexgens.virtual.AmountRange;
import net.zenvanor.vortexgens.virtual.TimeParser;
import net.zenvanor.vortexgens.virtual.VirtualLevelEntry;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;

public class GeneratorLevelImpl implements GeneratorLevel {

    private final String identifier;
    @Getter
    private final List<GeneratorEntry> entries;
    @Getter
    private int cooldown;
    @Getter
    private final int level;
    @Getter
    private BigDecimal upgradeCost;
    @Getter
    private String upgradeCostType;
    @Getter
    private String readyMaterial;
    @Getter
    private String regenerateMaterial;
    /** Virtual-entry references for this level. */
    private final List<VirtualLevelEntry> virtualEntries;

    /**
     * Cooldown defaults to 30 when absent. Upgrade Cost and its type may be missing only on level
     * 1, where both stay null; on any other level a missing value throws NullPointerException. The
     * cost text goes through BigDecimal, so non-numeric text throws NumberFormatException, and the
     * type is upper-cased for later comparison.
     */
    public GeneratorLevelImpl(String identifier, ConfigurationSection levelSection, int level, GeneratorMode mode) {
        this.identifier = identifier;
        this.level = level;
        this.entries = new ArrayList<>();
        this.virtualEntries = new ArrayList<>();
        this.cooldown = levelSection.getInt("Cooldown", 30);
        String cost = levelSection.getString("Upgrade Cost");
        if (cost == null && level != 1) throw new NullPointerException("Upgrade Cost for " + levelSection.getCurrentPath() + " is null! Please check your config.");
        String costType = levelSection.getString("Upgrade Cost Type");
        if (costType == null && level != 1) throw new NullPointerException("Upgrade Cost Type for " + levelSection.getCurrentPath() + " is null! Please check your config.");
        this.upgradeCost = cost != null ? new BigDecimal(cost) : null;
        this.upgradeCostType = costType != null ? costType.toUpperCase() : null;
        // Materials are read only inside this block, so without an Entries section they stay null
        // unless the mode is VIRTUAL, where they are filled further down.
        ConfigurationSection section = levelSection.getConfigurationSection("Entries");
        if (section != null) {
            Set<String> entryKeys = section.getKeys(false);
            for (String entry : entryKeys) {
                ConfigurationSection sectionEntry = levelSection.getConfigurationSection("Entries." + entry);
                if (sectionEntry == null) continue;
                // Generator Type is required: a missing value makes requireNonNull throw and
                // aborts the whole level. Chance defaults to 100, and types other than the four
                // cases below fall through the switch and are silently ignored.
                String type = Objects.requireNonNull(sectionEntry.getString("Generator Type")).toUpperCase();
                double chance = sectionEntry.getDouble("Chance", 100.0D);
                switch(type) {
                    case "ITEM":
                        this.entries.add(new ItemEntry(mode, chance, ItemUtils.getItemFromConfig(sectionEntry.getConfigurationSection("Item"))));
                        break;
                    case "COMMAND":
                        this.entries.add(new CommandEntry(mode, chance, sectionEntry.getStringList("Commands")));
                        break;
                    case "BLOCK":
                        String block = sectionEntry.getString("Block");
                        // The break here leaves only the switch, so an invalid block drops this
                        // one entry and the loop goes on with the next.
                        if (!CustomBlock.isValid(block)) {
                            VortexGens.getInstance().getLogger().warning("Invalid Block for " + levelSection.getCurrentPath() + " generator. Skipping...");
                            break;
                        }
                        this.entries.add(new BlockEntry(mode, chance, block));
                        break;
                    case "ENTITY":
                        // A missing Entity string throws NullPointerException inside the try, so
                        // it is logged and skipped just like an unknown name; the name is parsed
                        // again below only after it is known to be valid.
                        try {
                            EntityType.valueOf(sectionEntry.getString("Entity").toUpperCase());
                        } catch (Exception e) {
                            VortexGens.getInstance().getLogger().warning("Invalid Entity for " + levelSection.getCurrentPath() + " generator. Skipping...");
                            break;
                        }

                        this.entries.add(new EntityEntry(mode, chance, EntityType.valueOf(sectionEntry.getString("Entity").toUpperCase())));
                        break;
                }
            }

            // The null defaults are applied first and the isValid checks run afterwards, so a
            // configured but unknown name is also replaced, with a second warning when both steps
            // fire.
            this.readyMaterial = levelSection.getString("Ready Material");
            if (readyMaterial == null) {
                this.readyMaterial = "STONE";
                VortexGens.getInstance().getLogger().warning("Invalid Ready Material for " + levelSection.getCurrentPath() + " generator. Using STONE instead.");
            }
            this.regenerateMaterial = levelSection.getString("Regenerate Material");
            if (regenerateMaterial == null) {
                this.regenerateMaterial = "BEDROCK";
                VortexGens.getInstance().getLogger().warning("Invalid Regenerate Material for " + levelSection.getCurrentPath() + " generator. Using BEDROCK instead.");
            }

            if (!CustomBlock.isValid(regenerateMaterial)) {
                this.regenerateMaterial = "BEDROCK";
                VortexGens.getInstance().getLogger().warning("Invalid Regenerate Material for " + levelSection.getCurrentPath() + " generator. Using BEDROCK instead.");
            }

            if (!CustomBlock.isValid(readyMaterial)) {
                this.readyMaterial = "STONE";
                VortexGens.getInstance().getLogger().warning("Invalid Ready Material for " + levelSection.getCurrentPath() + " generator. Using STONE instead.");
            }
        }
        // Virtual levels keep any ordinary entries and add virtual references. The fallbacks here
        // take effect only when no Entries section set the materials, and unlike above they are
        // not checked with isValid.
        if (mode == GeneratorMode.VIRTUAL) {
            parseVirtualEntries(levelSection);
            if (this.readyMaterial == null) {
                this.readyMaterial = levelSection.getString("Ready Material", "STONE");
            }
            if (this.regenerateMaterial == null) {
                this.regenerateMaterial = levelSection.getString("Regenerate Material", "BEDROCK");
            }
        }
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setCooldown(int cooldown) {
        // Negative values are clamped, so setCooldown(-5) stores 0 and the level becomes
        // immediately ready again.
        if (cooldown < 0) cooldown = 0;
        this.cooldown = cooldown;
    }

    @Override
    public void setReadyMaterial(String material) {
        this.readyMaterial = material;
    }

    /**
     * Cooldown material and regenerate material are the same field, so this getter and
     * getRegenerateMaterial always agree.
     */
    @Override
    public String getCooldownMaterial() {
        return regenerateMaterial;
    }

    @Override
    public void setCooldownMaterial(String material) {
        this.regenerateMaterial = material;
    }

    public List<VirtualLevelEntry> getVirtualEntries() {
        // Callers get a read-only view; only parseVirtualEntries adds to the backing list.
        return Collections.unmodifiableList(virtualEntries);
    }

    /**
     * Each child key under Virtual Entries becomes one VirtualLevelEntry named by that key. Amount
     * defaults to 1 and Chance to 100. Generation Time is optional, and when absent both the raw
     * text and the parsed seconds stay null. An exception while parsing one entry logs its key and
     * message and skips only that entry.
     */
    private void parseVirtualEntries(ConfigurationSection levelSection) {
        ConfigurationSection section = levelSection.getConfigurationSection("Virtual Entries");
        if (section == null) {
            VortexGens.getInstance().getLogger().warning("Virtual generator level " + levelSection.getCurrentPath() + " has no Virtual Entries.");
            return;
        }
        for (String key : section.getKeys(false)) {
            ConfigurationSection entrySection = section.getConfigurationSection(key);
            if (entrySection == null) continue;
            try {
                AmountRange amount = AmountRange.parse(entrySection.get("Amount", 1));
                double chance = entrySection.getDouble("Chance", 100.0D);
                String generationTime = entrySection.getString("Generation Time");
                Long seconds = generationTime != null ? TimeParser.parseSeconds(generationTime) : null;
                virtualEntries.add(new VirtualLevelEntry(key, amount, chance, seconds, generationTime));
            } catch (Exception ex) {
                VortexGens.getInstance().getLogger().warning("Disabled virtual generator entry reference '"
                        + key + "' at " + levelSection.getCurrentPath() + ": " + ex.getMessage());
            }
        }
    }

}
