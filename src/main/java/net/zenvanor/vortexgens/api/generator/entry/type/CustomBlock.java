/*
 * Resolves a block id to a Bukkit material or to a custom block from Oraxen or Nexo, then
 * validates or places it. The id's prefix picks the source: "oraxen:" or "nexo:" in any letter
 * case, and anything else is read as a Bukkit material name. isValid checks that the stripped id
 * exists in that source, and place puts it at a location.
 */
package net.zenvanor.vortexgens.api.generator.entry.type;

import com.nexomc.nexo.api.NexoBlocks;

import io.th0rgal.oraxen.api.OraxenBlocks;

import java.util.Arrays;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.Material;

public final class CustomBlock {

    private CustomBlock() {
    }

    public static boolean isCustomBlock(String block) {
        return getType(block) != CustomBlockType.BUKKIT;
    }

    public static boolean isValid(String block) {
        if (block == null || block.isBlank()) {
            return false;
        }

        CustomBlockType type = getType(block);
        String id = stripPrefix(block);
        try {
            // The catch covers NoClassDefFoundError, so a missing Oraxen or Nexo plugin makes the
            // id invalid instead of raising an error.
            return switch (type) {
                case ORAXEN -> OraxenBlocks.getBlockIDs().contains(id);
                case NEXO -> Arrays.asList(NexoBlocks.blockIDs()).contains(id);
                case BUKKIT -> Material.getMaterial(id.toUpperCase(Locale.ROOT)) != null;
            };
        } catch (NoClassDefFoundError | Exception ignored) {
            return false;
        }
    }

    public static void place(String block, Location location) {
        CustomBlockType type = getType(block);
        String id = stripPrefix(block);
        switch (type) {
            case ORAXEN -> OraxenBlocks.place(id, location);
            case NEXO -> NexoBlocks.place(id, location);
            case BUKKIT -> {
                // The lookup upper-cases the name, and an unknown name leaves the block as it is.
                Material material = Material.getMaterial(id.toUpperCase(Locale.ROOT));
                if (material != null) {
                    location.getBlock().setType(material);
                }
            }
        }
    }

    private static CustomBlockType getType(String block) {
        String lower = block.toLowerCase(Locale.ROOT);
        if (lower.startsWith("oraxen:")) {
            return CustomBlockType.ORAXEN;
        }
        if (lower.startsWith("nexo:")) {
            return CustomBlockType.NEXO;
        }
        return CustomBlockType.BUKKIT;
    }

    private static String stripPrefix(String block) {
        // The cut happens at the first colon for every source: "oraxen:my_block" becomes
        // "my_block", and a Bukkit id such as "minecraft:stone" becomes "stone".
        int separator = block.indexOf(':');
        return separator == -1 ? block : block.substring(separator + 1);
    }
}
