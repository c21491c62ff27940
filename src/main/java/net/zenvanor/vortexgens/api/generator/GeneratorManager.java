/*
 * Contract for the registry of generator types and of the generators placed in the world. Types
 * are registered by their data. Generators are looked up by location and created from a type
 * identifier or its data, with an owner, location and level.
 */
package net.zenvanor.vortexgens.api.generator;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GeneratorManager {

    @Nullable GeneratorData getGeneratorData(String identifier);

    Set<GeneratorData> getGeneratorData();

    Set<String> getGeneratorIdentifiers();

    void registerGenerator(GeneratorData generator);

    void unregisterGenerator(GeneratorData generator);

    @Nullable Generator getGeneratorAt(Location location);

    @NotNull Set<Generator> getGenerators();

    void removeGenerator(Generator generator);

    boolean isRegistered(String identifier);

    Generator createGeneratorAt(String identifier, UUID owner, Location location, int level);

    Generator createGeneratorAt(GeneratorData generatorData, UUID owner, Location location, int level);

}
