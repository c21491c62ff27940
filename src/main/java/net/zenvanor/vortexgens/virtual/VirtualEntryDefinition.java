/*
 * Holds one virtual entry's settings with their defaults, and Lombok @Data adds accessors, equals,
 * hashCode and toString. generationTime and generationTimeSeconds are separate fields, so setting
 * one leaves the other unchanged.
 */
package net.zenvanor.vortexgens.virtual;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.bukkit.inventory.ItemStack;

@Data
public class VirtualEntryDefinition {

    private String id;
    private VirtualCollectMode collectMode = VirtualCollectMode.ITEM;
    private ItemStack displayItem;
    private ItemStack generatedItem;
    private List<String> commands = new ArrayList<>();
    private String generationTime = "1m";
    private long generationTimeSeconds = 1L * 60L;
    private BigInteger maxStored = BigInteger.valueOf(10_000);
    private boolean enabled = true;

}
