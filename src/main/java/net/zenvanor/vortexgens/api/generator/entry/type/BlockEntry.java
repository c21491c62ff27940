/*
 * Places one block at the generator's location when its chance roll succeeds. generate rolls once,
 * whatever the stack size, and stores the location. drop then places the block through
 * CustomBlock, moving onto the main server thread first if needed.
 */
package net.zenvanor.vortexgens.api.generator.entry.type;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import net.zenvanor.vortexgens.api.generator.Generator;
import net.zenvanor.vortexgens.api.generator.GeneratorMode;
import net.zenvanor.vortexgens.api.generator.entry.GeneratorEntry;
import net.zenvanor.vortexgens.core.VortexCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

public class BlockEntry extends GeneratorEntry {

    @Getter
    private final String block;
    private Location location;
    @Getter
    @Setter
    private boolean modifiedBlock = false;

    public BlockEntry(GeneratorMode mode, double chance, String block) {
        super("BLOCK", mode, chance);
        this.block = block;
    }

    @Override
    public GeneratorEntry generate(Generator generator) {
        if (block == null)
            return null;

        // rollChance(1) returns only 0 or 1, so stack size never changes the outcome for block
        // entries.
        if (rollChance(1) == 0)
            return null;
        this.location = generator.getLocation();
        return this;
    }

    @Override
    public void drop() {
        if (block == null)
            return;

        if (location == null)
            return;

        // The flag is set before the thread check, so it is already true while the placement waits
        // on the scheduler.
        modifiedBlock = true;
        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(VortexCore.getPlugin(), this::drop);
            return;
        }

        CustomBlock.place(block, location);
    }

    @Override
    public void drop(@NotNull Consumer<GeneratorEntry> callback) {
        this.drop();
        callback.accept(this);
    }

}
