/*
 * Writes and reads generator tags on items and builds items from configuration sections. A
 * generator item carries two persistent-data entries under the vortexgens namespace: its generator
 * name and its level. setGeneratorItem writes both, and getGeneratorName and getGeneratorLevel
 * read them back when generators are placed or stacked. getItemFromConfig picks the item source
 * from the prefix of the Material string, either Oraxen, Nexo or MMOItems. Otherwise it builds a
 * vanilla item with a name, lore, flags, enchantments and custom model data.
 */
package net.zenvanor.vortexgens.utils;

import com.nexomc.nexo.api.NexoItems;

import io.th0rgal.oraxen.api.OraxenItems;

import java.util.List;
import java.util.Locale;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.api.Type;
import net.zenvanor.vortexgens.core.text.AdventureUtils;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public class ItemUtils {

    public static final NamespacedKey GENERATOR_ITEM_KEY = new NamespacedKey("vortexgens", "generator_item");
    public static final NamespacedKey GENERATOR_LEVEL_KEY = new NamespacedKey("vortexgens", "generator_level");

    public static boolean isGeneratorItem(@NotNull ItemStack item) {
        // An item without meta cannot carry the tag.
        if(!item.hasItemMeta()) return false;
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        // Only the presence of the name key is checked. Its value and the level are not examined.
        return container.has(GENERATOR_ITEM_KEY);
    }

    public static ItemStack setGeneratorItem(@NotNull ItemStack item, @NotNull String generatorName, int level) {
        ItemMeta meta = item.getItemMeta();
        // An item without meta, such as air, is returned untagged.
        if(meta == null) return item;
        PersistentDataContainer container = meta.getPersistentDataContainer();
        container.set(GENERATOR_ITEM_KEY, PersistentDataType.STRING, generatorName);
        container.set(GENERATOR_LEVEL_KEY, PersistentDataType.INTEGER, level);
        // getItemMeta hands back a copy, so the tags reach the item only once the meta is set back
        // on it.
        item.setItemMeta(meta);
        return item;
    }

    public static String getGeneratorName(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if(meta == null) return null;
        PersistentDataContainer container = meta.getPersistentDataContainer();
        // Returns null for an item that was never tagged.
        return container.get(GENERATOR_ITEM_KEY, PersistentDataType.STRING);
    }

    public static ItemStack getItemFromConfig(ConfigurationSection section) {
        final String material = section.getString("Material");
        if (material == null)
            throw new IllegalArgumentException("Material is not defined for " + section.getCurrentPath());

        // The prefix check ignores case, but the id after the colon keeps its case. The split
        // limit of 2 keeps any further colons inside the id.
        if (material.toLowerCase(Locale.ROOT).startsWith("oraxen:")) {
            final String oraxenItem = material.split(":", 2)[1];
            if (OraxenItems.getItemById(oraxenItem) == null) {
                throw new IllegalArgumentException("Invalid Oraxen item: " + material + " for " + section.getCurrentPath());
            }
            // The item is built with an amount of 1 and then given the configured Amount, which
            // defaults to 1.
            ItemStack item = OraxenItems.getItemById(oraxenItem)
                    .setAmount(1)
                    .build();

            item.setAmount(section.getInt("Amount", 1));
            return item;
        }

        if (material.toLowerCase(Locale.ROOT).startsWith("nexo:")) {
            final String nexoItem = material.split(":", 2)[1];
            if (!NexoItems.exists(nexoItem)) {
                throw new IllegalArgumentException("Invalid Nexo item: " + material + " for " + section.getCurrentPath());
            }
            ItemStack item = NexoItems.itemFromId(nexoItem).build();

            item.setAmount(section.getInt("Amount", 1));
            return item;
        }

        if (material.toLowerCase(Locale.ROOT).startsWith("mmoitems:")) {
            // The limit of 3 splits "mmoitems:sword:cutlass" into the prefix, the type SWORD and
            // the id, and keeps any further colons in the id.
            final String[] split = material.split(":", 3);
            if (split.length != 3) {
                throw new IllegalArgumentException("Invalid MMOItems material: " + material + ". Use mmoitems:<type>:<item_id>");
            }
            if (MMOItems.plugin == null) {
                throw new IllegalArgumentException("MMOItems is not enabled but " + material + " was requested for " + section.getCurrentPath());
            }
            // Both the type and the id are upper-cased before lookup, so the config may write them
            // in any case.
            final Type type = MMOItems.plugin.getTypes().get(split[1].toUpperCase(Locale.ROOT));
            if (type == null) {
                throw new IllegalArgumentException("Invalid MMOItems type: " + split[1] + " for " + section.getCurrentPath());
            }
            final ItemStack item = MMOItems.plugin.getItems().getItem(type, split[2].toUpperCase(Locale.ROOT));
            // A null or air result is treated as a missing item.
            if (item == null || item.getType().equals(Material.AIR)) {
                throw new IllegalArgumentException("Invalid MMOItems item: " + material + " for " + section.getCurrentPath());
            }

            item.setAmount(section.getInt("Amount", 1));
            return item;
        }

        final Material type;
        try {
            // The name is upper-cased before lookup, so "diamond_sword" resolves to DIAMOND_SWORD.
            // Any lookup failure is reported as an IllegalArgumentException with the section path.
            type = Material.valueOf(material.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid material: " + material + " for " + section.getCurrentPath());
        }

        final String name = section.getString("Name");
        final List<String> lore = section.getStringList("Lore");
        final int amount = section.getInt("Amount", 1);
        final List<String> enchants = section.getStringList("Enchants");
        final List<String> flags = section.getStringList("Flags");
        // The value -1 means no custom model data was given, and the check further down skips it.
        final int modelData = section.getInt("Custom Model Data", -1);

        ItemStack item = new ItemStack(type);

        item.setAmount(amount);

        // The name and lore are applied to the item before its meta is fetched below, so setting
        // that meta back keeps them.
        if(name != null) AdventureUtils.formatItemName(item, name);

        if(lore != null && !lore.isEmpty()) AdventureUtils.formatItemLore(item, lore);

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (!flags.isEmpty()) {
                for (String flag : flags) {
                    try {
                        // Unknown flag names are skipped without stopping the build.
                        meta.addItemFlags(ItemFlag.valueOf(flag.toUpperCase(Locale.ROOT)));
                    } catch (IllegalArgumentException e) {
                        //Invalid flag, skip it
                    }
                }
            }

            if (!enchants.isEmpty()) {
                for (String enchant : enchants) {
                    // An entry such as "sharpness:3" gives the key minecraft:sharpness at level 3.
                    // Entries without exactly one colon are skipped.
                    String[] split = enchant.split(":");
                    if (split.length != 2) continue;
                    Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(split[0].toLowerCase(Locale.ROOT)));
                    if (enchantment == null) {
                        // If the namespaced key finds nothing, the code falls back to the legacy
                        // enchantment name lookup in upper case.
                        enchantment = Enchantment.getByName(split[0].toUpperCase(Locale.ROOT));
                    }
                    if (enchantment != null) {
                        // Passing true allows levels above the enchantment's normal maximum.
                        meta.addEnchant(enchantment, Integer.parseInt(split[1]), true);
                    }
                }
            }

            if(modelData != -1) meta.setCustomModelData(modelData);

            item.setItemMeta(meta);
        }

        return item;
    }

    public static int getGeneratorLevel(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        // A missing meta or a missing level tag both give level 1, which matches what the block
        // listener assumes for untagged levels.
        if(meta == null) return 1;
        PersistentDataContainer container = meta.getPersistentDataContainer();
        Integer level = container.get(GENERATOR_LEVEL_KEY, PersistentDataType.INTEGER);
        return level != null ? level : 1;
    }

    public static ItemStack getItemFromOraxen(String oraxenItem) {
        return OraxenItems.getItemById(oraxenItem).build();
    }

}
