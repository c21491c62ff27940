/*
 * Spawns a number of entities of one type at the generator. generate rolls against the stack size
 * and stores the count and the location. drop spawns that many on the main thread and then resets
 * the count, so a second drop without a new generate spawns nothing.
 */
package net.zenvanor.vortexgens.api.generator.entry.type;

import java.util.function.Consumer;

import net.zenvanor.vortexgens.api.generator.Generator;
import net.zenvanor.vortexgens.api.generator.GeneratorMode;
import net.zenvanor.vortexgens.api.generator.entry.GeneratorEntry;
import net.zenvanor.vortexgens.core.VortexCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.NotNull;

public class EntityEntry extends GeneratorEntry {

    private final EntityType entity;
    private Location location;
    private int rolled = 0;

    public EntityEntry(GeneratorMode mode, double chance, EntityType entity) {
        super("ENTITY", mode, chance);
        this.entity = entity;
    }

    @Override
    public EntityEntry generate(Generator generator) {
        // With a stack of 10 and a chance of 50, rollChance returns 5 to 10, and that many
        // entities spawn.
        int rolled = rollChance(generator.getStackSize());
        if (rolled == 0)
            return null;
        this.location = generator.getLocation();
        this.rolled = rolled;
        return this;
    }

    @Override
    public void drop() {
        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(VortexCore.getPlugin(), () -> this.drop());
            return;
        }

        try {
            //Spawn the entities
            for (int i = 0; i < rolled; i++) {
                location.getWorld().spawnEntity(location, this.entity);
            }
        } finally {
            rolled = 0;
        }
    }

    @Override
    public void drop(@NotNull Consumer<GeneratorEntry> callback) {
        this.drop();
        callback.accept(this);
    }

}
