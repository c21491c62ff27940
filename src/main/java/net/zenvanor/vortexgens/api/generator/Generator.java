package net.zenvanor.vortexgens.api.generator;

import java.util.List;
import java.util.UUID;

import net.zenvanor.vortexgens.api.generator.entry.GeneratorEntry;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public interface Generator {

    String getIdentifier();

    Location getLocation();

    /**
     * GeneratorAccessEvent calls equals on this value, so it must be non-null whenever that event
     * is built.
     */
    UUID getOwner();

    void setOwner(UUID owner);

    int getLevel();

    void setLevel(int level);

    int getStackSize();

    void setStackSize(int stackSize);

    /**
     * Check if the generator has reached the max stack size from its GeneratorData
     * @return true if the stack size is equal to the max stack size, false otherwise
     */
    boolean isAtMaxStackSize();

    /**
     * Get the max stack size from the GeneratorData
     * @return the max stack size
     */
    int getMaxStackSize();

    int getCooldown();

    void setCooldown(int cooldown);

    int getBaseCooldown();

    List<GeneratorEntry> generate();

    void updateBlock();

    /**
     *
     * @param force true to update the block in AUTO mode as well
     */
    void updateBlock(boolean force);

    void updateHologram();

    /**
     * Stack limits and level definitions come from this shared data, not from the generator
     * instance.
     */
    GeneratorData getGeneratorData();

    /**
     * This may be null when the current level has no entry in GeneratorData, since getLevel(int)
     * is nullable.
     */
    GeneratorLevel getCurrentLevel();

    boolean isLoaded();

    boolean isReady();

    List<ItemStack> performBreak();

    List<ItemStack> performBreak(ItemStack itemStack);

}
