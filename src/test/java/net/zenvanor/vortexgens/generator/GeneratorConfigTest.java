/*
 * Builds GeneratorLevelImpl and GeneratorDataImpl straight from inline YAML through the helpers at
 * the bottom, without the plug-in's files. The tests check what each parser keeps, defaults or
 * throws on. They also cover reading and serialising items, tagging generator items, smelting
 * ItemEntry drops and formatting times.
 */
package net.zenvanor.vortexgens.generator;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import net.zenvanor.vortexgens.ServerTest;
import net.zenvanor.vortexgens.api.generator.GeneratorMode;
import net.zenvanor.vortexgens.api.generator.entry.GeneratorEntry;
import net.zenvanor.vortexgens.api.generator.entry.type.ItemEntry;
import net.zenvanor.vortexgens.config.MainConfig;
import net.zenvanor.vortexgens.core.vinject.serializer.ItemStackSerializer;
import net.zenvanor.vortexgens.utils.ItemUtils;
import net.zenvanor.vortexgens.utils.Utils;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class GeneratorConfigTest extends ServerTest {

    @Test
    void parsesLevelsSkippingBadEntries() {
        // The string cost "12.5" is parsed, and "money" is upper-cased to MONEY. With no cooldown
        // given, 30 is used. Entry a is kept even with lower-case type and material. Entries b
        // (bad block), c (unknown entity), d (potion with no data) and f (a plain value) are
        // skipped, and the command entry e is kept. The bad Ready Material falls back to STONE,
        // and Regenerate defaults to BEDROCK.
        GeneratorLevelImpl level = level(2, """
                Upgrade Cost: "12.5"
                Upgrade Cost Type: money
                Entries:
                  a: {Generator Type: item, Chance: 40, Item: {Material: diamond, Amount: 2}}
                  b: {Generator Type: BLOCK, Block: NOT_A_BLOCK}
                  c: {Generator Type: ENTITY, Entity: DRAGONFLY}
                  d: {Generator Type: POTION}
                  e: {Generator Type: COMMAND, Commands: [say hi]}
                  f: plain
                Ready Material: NOT_A_BLOCK
                """, GeneratorMode.NORMAL);
        assertEquals(new BigDecimal("12.5") + " MONEY 30", level.getUpgradeCost() + " " + level.getUpgradeCostType() + " " + level.getCooldown());
        assertEquals(List.of("ITEM", "COMMAND"), level.getEntries().stream().map(GeneratorEntry::getType).toList());
        assertEquals(40, level.getEntries().get(0).getChance());
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 2)), List.copyOf(((ItemEntry) level.getEntries().get(0)).getItems()));
        assertEquals("STONE BEDROCK", level.getReadyMaterial() + " " + level.getRegenerateMaterial());
        // A level-1 section without a cost has a null upgrade cost.
        assertNull(level(1, "Entries: {}", GeneratorMode.NORMAL).getUpgradeCost());

        // Some bad input throws rather than being skipped. A cost type with no cost at level 2
        // throws NullPointerException, and a non-numeric cost throws NumberFormatException. An
        // entry lacking Generator Type throws NullPointerException, unlike the skipped entries
        // above. An unknown item material throws IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> level(2, "Upgrade Cost Type: EXP", GeneratorMode.NORMAL));
        assertThrows(NumberFormatException.class, () -> level(2, "{Upgrade Cost: abc, Upgrade Cost Type: EXP}", GeneratorMode.NORMAL));
        assertThrows(NullPointerException.class, () -> level(1, "Entries: {a: {Chance: 5}}", GeneratorMode.NORMAL));
        assertThrows(IllegalArgumentException.class, () -> level(1, "Entries: {a: {Generator Type: ITEM, Item: {Material: NOPE}}}", GeneratorMode.NORMAL));

        // Only "ok" survives: its "2-5" amount is kept as a range and 1m becomes 60 seconds. The
        // amount "x" and the unit "y" cause their entries to be dropped. The ready material still
        // defaults to STONE in virtual mode.
        GeneratorLevelImpl virtual = level(1, """
                Virtual Entries:
                  ok: {Amount: "2-5", Generation Time: 1m}
                  bad: {Amount: x}
                  late: {Generation Time: 5y}
                """, GeneratorMode.VIRTUAL);
        assertEquals(1, virtual.getVirtualEntries().size());
        assertEquals("ok 2-5 60", virtual.getVirtualEntries().get(0).getEntryId() + " " + virtual.getVirtualEntries().get(0).getAmount() + " " + virtual.getVirtualEntries().get(0).getGenerationTimeSeconds());
        assertEquals("STONE", virtual.getReadyMaterial());
    }

    @Test
    void buildsGeneratorDataAndRefusesBadConfigs() {
        MainConfig main = new MainConfig();
        // The highest level key (5) becomes the max level. With stacking off the max stack size is
        // -1, and the mode defaults to NORMAL. A level such as 3 that has no section gives an
        // empty entry list.
        GeneratorDataImpl data = data("{Item: {Material: STONE}, Levels: {1: {Entries: {}}, 5: {Upgrade Cost: 1, Upgrade Cost Type: EXP}}}", main);
        assertEquals("5 -1 NORMAL", data.getMaxLevel() + " " + data.getMaxStackSize() + " " + data.getGeneratorMode());
        assertEquals(List.of(), data.getEntries(3));
        // A missing Item throws NullPointerException, and an unknown material throws
        // IllegalArgumentException. "Mode: virtual" with no levels throws
        // IllegalArgumentException. A non-numeric level key throws NumberFormatException.
        assertThrows(NullPointerException.class, () -> data("{Levels: {}}", main));
        assertThrows(IllegalArgumentException.class, () -> data("{Item: {Material: NOPE}}", main));
        assertThrows(IllegalArgumentException.class, () -> data("{Item: {Material: STONE}, Mode: virtual}", main));
        assertThrows(NumberFormatException.class, () -> data("{Item: {Material: STONE}, Levels: {one: {}}}", main));
        // With stacking on, the configured size is used (8), and a size of 0 makes construction
        // throw.
        main.setStackingEnabled(true);
        main.setMaxStackSize(8);
        assertEquals(8, data("{Item: {Material: STONE}}", main).getMaxStackSize());
        main.setMaxStackSize(0);
        assertThrows(RuntimeException.class, () -> data("{Item: {Material: STONE}}", main));
    }

    @Test
    void readsTagsAndSavesItems() {
        // Tags such as <red> and <gray> become § colour codes, and the untagged lore line "b" is
        // kept as is. The serializer round trip must give back an equal item.
        ItemStack item = ItemUtils.getItemFromConfig(yaml("{Material: diamond, Amount: 3, Name: '<red>Gem', Lore: ['<gray>a', b]}"));
        assertEquals("DIAMOND 3 §cGem [§7a, b]", item.getType() + " " + item.getAmount() + " " + item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore());
        assertThrows(IllegalArgumentException.class, () -> ItemUtils.getItemFromConfig(yaml("{Amount: 3}")));
        ItemStackSerializer serializer = new ItemStackSerializer();
        assertEquals(item, serializer.deserialize(serializer.serialize(item)));

        // A plain item reports no generator, a null name and a level of 1. After setGeneratorItem,
        // the name and level written to it are read back.
        ItemStack plain = new ItemStack(Material.STONE);
        assertEquals("false null 1", ItemUtils.isGeneratorItem(plain) + " " + ItemUtils.getGeneratorName(plain) + " " + ItemUtils.getGeneratorLevel(plain));
        ItemUtils.setGeneratorItem(plain, "gen", 3);
        assertEquals("true gen 3", ItemUtils.isGeneratorItem(plain) + " " + ItemUtils.getGeneratorName(plain) + " " + ItemUtils.getGeneratorLevel(plain));
    }

    @Test
    void smeltsScaledByTheRollAndFormatsTimes() {
        // Two iron ore smelted with 3 give 2 × 3 = 6 ingots. The second call still gives 6, not
        // 18, so smelting starts again from the entry's own items. Diamond has no smelt result, so
        // nothing drops.
        ItemEntry ore = new ItemEntry(GeneratorMode.NORMAL, 100, new ItemStack(Material.IRON_ORE, 2));
        for (int i = 0; i < 2; i++) {
            ore.smelt(3);
            assertEquals(List.of(new ItemStack(Material.IRON_INGOT, 6)), List.copyOf(ore.getDroppingItems()));
        }
        ItemEntry gem = new ItemEntry(GeneratorMode.NORMAL, 100, new ItemStack(Material.DIAMOND));
        gem.smelt(2);
        assertTrue(gem.getDroppingItems().isEmpty());
        // 90061 = 86400 + 3600 + 60 + 1, which gives "1d 1h 1m 1s". Zero gives an empty string
        // here, whereas TimeParser.formatSeconds gives "0s".
        assertEquals("1d 1h 1m 1s", Utils.parseTime(90061));
        assertEquals("", Utils.parseTime(0));
    }

    private static YamlConfiguration yaml(String text) {
        YamlConfiguration yaml = new YamlConfiguration();
        // loadFromString throws a checked exception, so it is wrapped here to make a YAML typo
        // fail the test at once.
        assertDoesNotThrow(() -> yaml.loadFromString(text));
        return yaml;
    }

    private static GeneratorLevelImpl level(int level, String text, GeneratorMode mode) {
        return new GeneratorLevelImpl("test", yaml(text), level, mode);
    }

    private static GeneratorDataImpl data(String text, MainConfig main) {
        YamlConfiguration yaml = new YamlConfiguration();
        // GeneratorDataImpl is handed the whole configuration together with the id, so the section
        // is placed under Generators.test.
        yaml.set("Generators.test", yaml(text));
        return new GeneratorDataImpl("test", yaml, main);
    }
}
