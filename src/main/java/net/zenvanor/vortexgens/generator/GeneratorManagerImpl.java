/*
 * Keeps generator definitions read from YAML files, live generators restored from a repository,
 * and an index of generators by block position. The constructor registers each definition under a
 * "Generators" section, then loads stored entities on an async task and pairs each with its
 * definition. It then returns to the main thread to refresh the block and hologram of those whose
 * chunk is loaded. A repeating async task ticks every generator until stop cancels it. Chunk load
 * and unload calls set each matching generator's loaded flag, and createGeneratorAt saves a new
 * entity before adding it to the set and index.
 */
package net.zenvanor.vortexgens.generator;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexgens.VortexGens;
import net.zenvanor.vortexgens.api.generator.Generator;
import net.zenvanor.vortexgens.api.generator.GeneratorData;
import net.zenvanor.vortexgens.api.generator.GeneratorManager;
import net.zenvanor.vortexgens.config.ConfigManager;
import net.zenvanor.vortexgens.config.MainConfig;
import net.zenvanor.vortexgens.core.utils.WorldUtils;
import net.zenvanor.vortexgens.database.GeneratorEntityRepository;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Component(registerSubclasses = GeneratorManager.class)
public class GeneratorManagerImpl implements GeneratorManager {

    /**
     * Definitions keyed by identifier; registerGenerator refuses a second definition with the same
     * identifier.
     */
    private final Map<String, GeneratorDataImpl> registeredGenerators;
    /**
     * Live generators, read by the async tick task and written by the async loader and by callers,
     * hence a concurrent key set.
     */
    private final Set<Generator> generators;
    /**
     * Kept in step with the generators set by addGenerator and removeGenerator; a generator whose
     * location has no world is in the set but never in this index, so getGeneratorAt cannot find
     * it.
     */
    private final Map<BlockLocationKey, Generator> generatorsByLocation;

    /**
     * Id of the repeating tick task, kept so stop can cancel it.
     */
    private final int taskId;

    private GeneratorEntityRepository generatorEntityRepository;

    public GeneratorManagerImpl(GeneratorEntityRepository generatorEntityRepository, MainConfig mainConfig) {
        this.generatorEntityRepository = generatorEntityRepository;
        registeredGenerators = new ConcurrentHashMap<>();
        generatorsByLocation = new ConcurrentHashMap<>();

        //Load all generators
        for (File generatorFile : ConfigManager.getGeneratorFiles()) {
            FileConfiguration config = YamlConfiguration.loadConfiguration(generatorFile);
            try {

                // A file without a Generators section is skipped instead of failing on the null
                // section below.
                if (config.getConfigurationSection("Generators") == null) {
                    continue;
                }

                for (String key : config.getConfigurationSection("Generators").getKeys(false)) {
                    // A duplicate identifier throws here, which ends this file's loop in the catch
                    // below; keys already registered from the file stay registered and the
                    // remaining keys are skipped.
                    registerGenerator(new GeneratorDataImpl(key, config, mainConfig));
                }

            } catch (Exception ex) {
                VortexGens.getInstance().getLogger().severe("Error loading generator data from " + generatorFile.getName());
                ex.printStackTrace();
            }
        }

        generators = ConcurrentHashMap.newKeySet();
        Bukkit.getScheduler().runTaskAsynchronously(VortexGens.getInstance(), () -> {
            generatorEntityRepository.findAll().forEach(generatorEntity -> {
                try {
                    // A stored key with no registered definition passes null into GeneratorImpl.
                    // Any exception leaves out just that entity, handled as Invalid Generator Action
                    // says, and loading continues.
                    addGenerator(new GeneratorImpl(registeredGenerators.get(generatorEntity.getKey()), generatorEntity));
                } catch (Exception e) {
                    // Any action other than the two handled cases leaves the entity stored and
                    // logs nothing.
                    switch (mainConfig.getInvalidGeneratorAction()) {
                        case REMOVE -> generatorEntityRepository.delete(generatorEntity);
                        case WARN -> VortexGens.getInstance().getLogger().warning("Failed to load generator at " + generatorEntity.getLocation().toString() + " with ID " + generatorEntity.getId() + " - " + e.getMessage());
                        default -> { }
                    }
                }
            });

            // The count is taken after every stored entity has been tried, since forEach runs
            // inline on this async thread.
            VortexGens.getInstance().getLogger().info("Loaded " + generators.size() + " generators.");

            // Block and hologram updates are moved back to the main thread; generators in unloaded
            // chunks stay unloaded until loadChunk reaches them.
            Bukkit.getScheduler().runTask(VortexGens.getInstance(), () -> {
                for (Generator generator : generators) {
                    if (WorldUtils.isChunkLoadedAtLocation(generator.getLocation())) {
                        ((GeneratorImpl) generator).setLoaded(true);
                        generator.updateBlock(true);
                        generator.updateHologram();
                    }
                }
            });
        });

        //Start ticking
        taskId = Bukkit.getScheduler().runTaskTimerAsynchronously(VortexGens.getInstance(), () -> {
            // Runs with no delay and then every 5 server ticks, so it may start before the async
            // load has added anything; an exception from one generator is logged and the loop
            // moves on to the rest.
            for (Generator generator : generators) {
                try {
                    ((GeneratorImpl) generator).tick();
                } catch (Exception ex) {
                    VortexGens.getInstance().getLogger().severe("Error ticking generator " + generator.getIdentifier() + " at " + generator.getLocation().toString());
                    ex.printStackTrace();
                }
            }
        }, 0, 5).getTaskId();
    }

    /**
     * Uses the no-argument updateBlock, unlike the startup and chunk-load paths, which pass true.
     */
    public void activateGenerator(Generator generator) {
        generator.updateBlock();
        generator.updateHologram();
    }

    @Override
    public @NotNull Set<Generator> getGenerators() {
        // A read-only view over the live set, so later adds and removes show through it.
        return Collections.unmodifiableSet(generators);
    }

    @Override
    public void removeGenerator(Generator generator) {
        generators.remove(generator);
        BlockLocationKey key = BlockLocationKey.fromOrNull(generator.getLocation());
        if (key != null) {
            generatorsByLocation.remove(key);
        }
    }

    public void addGenerator(GeneratorImpl generatorImpl) {
        // A repeated add returns early, leaving the existing index entry as it is.
        if (generators.contains(generatorImpl)) {
            return; // Already exists
        }
        generators.add(generatorImpl);
        BlockLocationKey key = BlockLocationKey.fromOrNull(generatorImpl.getLocation());
        if (key != null) {
            generatorsByLocation.put(key, generatorImpl);
        }
    }

    @Override
    public Generator getGeneratorAt(Location location) {
        if (location == null || location.getWorld() == null) {
            return null;
        }
        // Keys hold block coordinates, so any point inside a block maps to it; x 10.2 and x 10.9
        // both give block 10 and find the same generator.
        return generatorsByLocation.get(BlockLocationKey.from(location));
    }

    public boolean isGenerator(Location location) {
        return getGeneratorAt(location) != null;
    }

    public void stop() {
        Bukkit.getScheduler().cancelTask(taskId);
    }

    @Override
    public @Nullable GeneratorData getGeneratorData(String identifier) {
        return registeredGenerators.get(identifier);
    }

    @Override
    public Set<GeneratorData> getGeneratorData() {
        // Copies the values into a new set, so the result is a snapshot rather than a live view.
        return Collections.unmodifiableSet(new HashSet<>(registeredGenerators.values()));
    }

    @Override
    public Set<String> getGeneratorIdentifiers() {
        return Collections.unmodifiableSet(registeredGenerators.keySet());
    }

    @Override
    public void registerGenerator(GeneratorData generator) {
        if (registeredGenerators.containsKey(generator.getIdentifier())) {
            throw new IllegalArgumentException("Generator with identifier '" + generator.getIdentifier() + "' already registered");
        }
        // The cast means only GeneratorDataImpl instances are accepted; any other implementation
        // throws ClassCastException after the duplicate check.
        registeredGenerators.put(generator.getIdentifier(), (GeneratorDataImpl) generator);
    }

    @Override
    public void unregisterGenerator(GeneratorData generator) {
        // Generators already built from this definition stay in the set and keep ticking.
        registeredGenerators.remove(generator.getIdentifier());
    }

    @Override
    public boolean isRegistered(String identifier) {
        return registeredGenerators.containsKey(identifier);
    }

    @Override
    public Generator createGeneratorAt(String identifier, UUID owner, Location location, int level) {
        return createGeneratorAt(getGeneratorData(identifier), owner, location, level);
    }

    @Override
    public Generator createGeneratorAt(@Nullable GeneratorData generatorData, UUID owner, Location location, int level) {
        // Returns null both for missing data and for data whose identifier is not currently
        // registered.
        if (generatorData == null) {
            return null;
        }
        if (!registeredGenerators.containsKey(generatorData.getIdentifier())) {
            return null;
        }
        GeneratorImpl generatorImpl = ((GeneratorDataImpl) generatorData).toGenerator(location, owner, level, 1);
        // The entity is saved on the calling thread before the generator enters the in-memory set
        // and index.
        generatorEntityRepository.save(generatorImpl.getGeneratorEntity());

        addGenerator(generatorImpl);
        // The new generator is marked loaded at once, and its hologram is created before the block
        // and hologram updates.
        generatorImpl.setLoaded(true);
        generatorImpl.createHologram();
        generatorImpl.updateBlock();
        generatorImpl.updateHologram();
        return generatorImpl;
    }

    public void loadChunk(@NotNull Chunk chunk) {
        // Scans every generator for each chunk event, matching by location.
        generators.stream()
                .map(generator -> (GeneratorImpl) generator)
                .filter(generator -> WorldUtils.isLocationAtChunk(generator.getLocation(), chunk))
                .forEach(generator -> {
                    generator.setLoaded(true);
                    generator.updateBlock(true);
                });
    }

    public void unloadChunk(@NotNull Chunk chunk) {
        generators.stream()
                .map(generator -> (GeneratorImpl) generator)
                .filter(generator -> WorldUtils.isLocationAtChunk(generator.getLocation(), chunk))
                .forEach(generator -> generator.setLoaded(false));
    }

    /**
     * Record equality over world name and block coordinates makes this a value-based map key.
     */
    private record BlockLocationKey(String world, int x, int y, int z) {
        private static BlockLocationKey fromOrNull(Location location) {
            // A null location or world yields null so callers skip the index instead of failing in
            // from.
            if (location == null || location.getWorld() == null) {
                return null;
            }
            return from(location);
        }

        private static @NotNull BlockLocationKey from(@NotNull Location location) {
            return new BlockLocationKey(
                    location.getWorld().getName(),
                    location.getBlockX(),
                    location.getBlockY(),
                    location.getBlockZ()
            );
        }
    }
}
