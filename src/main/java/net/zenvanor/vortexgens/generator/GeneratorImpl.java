package net.zenvanor.vortexgens.generator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;

import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vortexgens.VortexGens;
import net.zenvanor.vortexgens.api.VortexGensAPI;
import net.zenvanor.vortexgens.api.events.GeneratorGenerateEvent;
import net.zenvanor.vortexgens.api.generator.Generator;
import net.zenvanor.vortexgens.api.generator.GeneratorLevel;
import net.zenvanor.vortexgens.api.generator.GeneratorMode;
import net.zenvanor.vortexgens.api.generator.entry.GeneratorEntry;
import net.zenvanor.vortexgens.api.generator.entry.type.CustomBlock;
import net.zenvanor.vortexgens.api.generator.entry.type.ItemEntry;
import net.zenvanor.vortexgens.core.text.AdventureUtils;
import net.zenvanor.vortexgens.core.text.hologram.Hologram;
import net.zenvanor.vortexgens.core.text.hologram.HologramManager;
import net.zenvanor.vortexgens.database.GeneratorEntity;
import net.zenvanor.vortexgens.database.GeneratorEntityRepository;
import net.zenvanor.vortexgens.utils.Utils;
import net.zenvanor.vortexgens.virtual.VirtualGeneratorService;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Runtime wrapper around one stored GeneratorEntity and its configured GeneratorDataImpl. The
 * cooldown is kept as an absolute time in readyAt rather than a counter, so it needs no per-tick
 * decrement.
 */
public class GeneratorImpl implements Generator {

    @Getter
    private GeneratorEntity generatorEntity;

    @Getter
    private GeneratorDataImpl generatorData;
    private Integer maxStackSize;
    private boolean markedForRemoval = false;

    /**
     * This is the location of the generator block
     */
    private final Location location;
    //Store hologram
    private Hologram hologram;

    private boolean isLoaded = false;

    /**
     * Epoch millis at which the generator becomes ready to generate again.
     */
    private volatile long readyAt;

    /**
     * Last remaining-seconds value we synced a hologram update for. Lets {@link #updateHologram()}
     * skip ticks where nothing visible changed (the usual case while a generator cools down).
     */
    private long lastHologramUpdateSeconds = -1;

    public GeneratorImpl(GeneratorDataImpl data, GeneratorEntity generatorEntity) {
        if (data == null) {
            throw new IllegalArgumentException("GeneratorDataImpl cannot be null for database entry - " + generatorEntity.getKey());
        }
        this.generatorData = data;
        this.maxStackSize = generatorData.getMaxStackSize();
        this.generatorEntity = generatorEntity;
        // A freshly constructed generator starts ready, so it can generate on its first tick or
        // break.
        this.readyAt = System.currentTimeMillis();
        // Entity coordinates are truncated to whole block coordinates.
        this.location = new Location(Bukkit.getWorld(generatorEntity.getWorld()), generatorEntity.getX().intValue(), generatorEntity.getY().intValue(), generatorEntity.getZ().intValue());

        //If holograms are enabled, create one for this generator
        if (areHologramsEnabled() && generatorEntity.getId() != null) {
            createHologram();
        }
    }

    /**
     * Creates a new hologram for this generator if it doesn't already exist.
     */
    public void createHologram() {
        if (!areHologramsEnabled() || hologram != null) return;
        //If the generator is not saved yet, the id is null.
        if (generatorEntity.getId() == null) return;
        // Centres the hologram on the block and raises it 0.15 blocks per line, e.g. 4 lines puts
        // it at y + 1.6.
        Location hologramLocation = location.clone().add(0.5, 1 + (0.15 * getHologramLines().size()), 0.5);
        hologram = new Hologram(getHologramId(), hologramLocation, getHologramLines());

        //Create hologram
        HologramManager.createHologram(hologram);
    }

    /**
     * Removes the hologram for this generator if it exists
     */
    public void removeHologram() {
        if (!areHologramsEnabled() || hologram == null) return;
        HologramManager.removeHologram(hologram);
        hologram = null;
    }

    public String getDisplayName() {
        return generatorData.getDisplayName();
    }

    @Override
    public String getIdentifier() {
        return generatorData.getKey();
    }

    /**
     * @return a clone of the location of the generator
     */
    @Override
    public Location getLocation() {
        return location.clone();
    }

    /**
     * @return the UUID of the owner of the generator
     */
    @Override
    public UUID getOwner() {
        return generatorEntity.getOwner();
    }

    /**
     * Method to get the hologram lines for this generator
     *
     * @return the hologram lines
     */
    public List<String> getHologramLines() {
        //Process the lines from the config
        String displayName = getDisplayName().replace("<level>", String.valueOf(getLevel()));
        int currentLevel = getLevel();
        int stackSize = getStackSize();
        String timeStr = Utils.parseTime((int) getRemainingSeconds());
        // The offline player may have no known name, in which case the owner UUID is shown
        // instead.
        String ownerStr = Bukkit.getOfflinePlayer(generatorEntity.getOwner()).getName();
        if (ownerStr == null) ownerStr = generatorEntity.getOwner().toString();

        //Determine which lines list to use
        List<String> rawLines = isReady() ?
                generatorData.getHologramLinesDefault() :
                generatorData.getHologramLinesCooldown();

        List<String> processedLines = new ArrayList<>();
        for (String line : rawLines) {
            String processed = line
                    .replace("<name>", displayName)
                    .replace("<level>", String.valueOf(currentLevel))
                    .replace("<cooldown>", timeStr)
                    .replace("<owner>", ownerStr)
                    .replace("<stack-size>", String.valueOf(stackSize));

            // Virtual generators run each line through the service after the fixed placeholders
            // have been replaced.
            if (generatorData.getGeneratorMode() == GeneratorMode.VIRTUAL) {
                VirtualGeneratorService virtualService = DependencyContainer.getInstance()
                        .getDependency(VirtualGeneratorService.class);
                processed = virtualService.formatSnapshotPlaceholder(this, processed);
            }

            processedLines.add(processed);
        }

        //Return the processed lines
        return AdventureUtils.toLegacy(AdventureUtils.formatComponent(processedLines));
    }

    /**
     * Method to check if this generator uses holograms
     *
     * @return true if the generator uses holograms, false otherwise
     */
    public boolean areHologramsEnabled() {
        return generatorData.isHologramsEnabled();
    }

    /**
     * Method to get the id of the hologram with
     *
     * @return the id of the hologram
     */
    public String getHologramId() {
        return getIdentifier() + "_" + generatorEntity.getId();
    }

    /**
     * This generates the generator.
     */
    @Override
    public List<GeneratorEntry> generate() {
        // Uses the entries of the current level and drops entries whose generate returned null.
        // Listeners of the event may change the list, so the event's entries are returned, not the
        // local list.
        List<GeneratorEntry> generated = generatorData.getEntries(getLevel()).stream()
                .map(generatorEntry -> generatorEntry.generate(this))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        GeneratorGenerateEvent event = new GeneratorGenerateEvent(this, generated);
        Bukkit.getPluginManager().callEvent(event);
        // The cooldown restarts after the event has fired, e.g. a base cooldown of 30 gives
        // readyAt = now + 30000 ms. The long cast keeps the multiplication from overflowing int.
        this.readyAt = System.currentTimeMillis() + (long) getBaseCooldown() * 1000L;
        return event.getEntries();
    }

    /**
     * This breaks the generator.
     *
     * @return the drops of the generator
     */
    @Override
    public List<ItemStack> performBreak() {
        // A null tool means the block's drops are taken without a tool.
        return performBreak(null);
    }

    /**
     * Breaks the generator with the given tool. Item entries are returned as drops,
     * other entries are dropped directly.
     *
     * @return the drops of the generator
     */
    @Override
    public List<ItemStack> performBreak(ItemStack tool) {
        List<ItemStack> finalDrops = new ArrayList<>();

        if (generatorData.breakNaturally()) {
            Block block = location.getBlock();
            Collection<ItemStack> drops = (tool != null)
                    ? block.getDrops(tool)
                    : block.getDrops();

            if (drops != null) {
                for (ItemStack drop : drops) {
                    if (drop == null) continue;
                    ItemStack cloned = drop.clone();
                    // Scale by stack size
                    cloned.setAmount(cloned.getAmount() * getStackSize());
                    finalDrops.add(cloned);
                }
            }
        }

        // Breaking also generates, which restarts the cooldown. Item entries go back to the caller
        // as drops, while every other entry drops itself in place.
        List<GeneratorEntry> generated = generate();
        for (GeneratorEntry entry : generated) {
            if (entry instanceof ItemEntry itemEntry) {
                finalDrops.addAll(itemEntry.getDroppingItems());
                itemEntry.getDroppingItems().clear();
            } else {
                entry.drop();
            }
        }
        // Runs after generate so the block reflects the new cooldown; in AUTO mode this unforced
        // call changes nothing.
        updateBlock(); // Update block
        updateHologram(); // Update hologram
        return finalDrops; // Return the drops generated
    }

    /**
     * @return true if the generator is loaded
     */
    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Ticks the generator. Removed or unloaded generators are skipped; virtual generators are
     * processed by the virtual service, auto generators generate and drop their entries when ready.
     */
    public void tick() {
        // Generators that are marked for removal or not loaded do nothing, not even a hologram
        // refresh.
        if (markedForRemoval) return;
        if (!isLoaded) return;

        if (generatorData.getGeneratorMode() == GeneratorMode.VIRTUAL) {
            // Virtual generation is left entirely to the service. The return keeps the ready and
            // AUTO path below from also running.
            DependencyContainer.getInstance().getDependency(VirtualGeneratorService.class).process(this);
            updateBlock();
            updateHologram();
            return;
        }

        if (isReady()) {
            if (generatorData.getGeneratorMode() == GeneratorMode.AUTO) {
                // Generating and dropping run together on the main thread: the level's entries are
                // shared by every generator of this type and level and keep what was rolled and
                // where, so no other generate may come in between. Readiness is checked again
                // there, so a slow main thread does not make it generate twice.
                if (!Bukkit.isPrimaryThread()) {
                    Bukkit.getScheduler().runTask(VortexGens.getInstance(), () -> {
                        if (isReady()) generate().forEach(GeneratorEntry::drop);
                    });
                } else {
                    generate().forEach(GeneratorEntry::drop);
                }
            }
            // The block is only refreshed once the cooldown has elapsed.
            updateBlock();
        }
        updateHologram();
    }

    /**
     * @return true if the generator is ready to generate again
     */
    @Override
    public boolean isReady() {
        return System.currentTimeMillis() >= readyAt;
    }

    /**
     * @return the remaining cooldown in whole seconds (derived from {@link #readyAt}); 0 when ready
     */
    public long getRemainingSeconds() {
        if (isReady()) return 0L;
        // Rounds partial seconds up so a pending cooldown never shows 0, e.g. 1200 ms left gives
        // 2.
        return (long) Math.ceil((readyAt - System.currentTimeMillis()) / 1000.0);
    }

    /** Force the next {@link #updateHologram()} call to push fresh lines (after a level/stack-size change). */
    public void invalidateHologramThrottle() {
        // A real remaining-seconds value is never negative, so -1 forces the next update through.
        this.lastHologramUpdateSeconds = -1;
    }

    @Override
    public void updateHologram() {
        if (!areHologramsEnabled() || hologram == null || !isLoaded()) return;
        // The hologram only displays whole seconds left, so most ticks there is nothing new to push —
        // skip them instead of re-formatting every line and poking the hologram API each tick.
        long currentSeconds = getRemainingSeconds();
        // The throttle is checked before any thread hop, so unchanged ticks cost nothing on any
        // thread.
        if (lastHologramUpdateSeconds == currentSeconds) return;
        // Off the main thread the whole method is rescheduled, and the throttle is only recorded
        // once the lines are actually pushed.
        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(VortexGens.getInstance(), this::updateHologram);
            return;
        }
        lastHologramUpdateSeconds = currentSeconds;
        hologram.setLines(getHologramLines());
        hologram.update(true);
    }

    @Override
    public GeneratorLevel getCurrentLevel() {
        return getGeneratorData().getLevel(getLevel());
    }

    @Override
    public void updateBlock() {
        updateBlock(false);
    }

    @Override
    public void updateBlock(boolean force) {
        if (!isLoaded) return;

        // In AUTO mode, only update when forced
        if (generatorData.getGeneratorMode() == GeneratorMode.AUTO && !force) return;

        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(VortexGens.getInstance(), () -> updateBlock(force));
            return;
        }

        if (isReady()) {
            String readyMaterial = generatorData.getReadyMaterial(getLevel());
            // A SPAWNER ready material is placed as a vanilla spawner rather than through
            // CustomBlock.
            if (readyMaterial.equals("SPAWNER")) {
                location.getBlock().setType(Material.SPAWNER);
                CreatureSpawner spawner = (CreatureSpawner) location.getBlock().getState();
                spawner.setMaxNearbyEntities(0);
                spawner.update();
            } else {
                CustomBlock.place(readyMaterial, location);
            }
        } else {
            CustomBlock.place(generatorData.getRegenerateMaterial(getLevel()), location);
        }
    }

    /**
     * Removes the generator from the world and the database
     */
    public void remove() {
        // Clearing the block is scheduled on the main thread, while the removals below run
        // immediately on the calling thread.
        Bukkit.getScheduler().runTask(VortexGens.getInstance(), () -> location.getBlock().setType(Material.AIR));
        VortexGensAPI.getGeneratorManager().removeGenerator(this);
        // Delete the virtual storage belonging to this generator
        VirtualGeneratorService virtualService = DependencyContainer.getInstance()
                .getDependency(VirtualGeneratorService.class);
        virtualService.deleteStorage(this);
        // The hologram field keeps its reference here, unlike in removeHologram.
        if (areHologramsEnabled() && this.hologram != null) {
            HologramManager.removeHologram(hologram);
        }
        DependencyContainer.getInstance().getDependency(GeneratorEntityRepository.class).delete(generatorEntity);
    }

    /**
     * Method to get the max level of the generator
     *
     * @return the max level
     */
    public int getMaxLevel() {
        return generatorData.getMaxLevel();
    }

    /**
     * Opens the generator GUI for the player
     *
     * @param player the player who is opening the GUI
     */
    public void openGUI(Player player) {
        Utils.openGeneratorMenu(player, this);
    }

    /**
     * @return true if the generator is at the max level
     */
    public boolean isMaxLevel() {
        // A level above the configured maximum also counts as max level.
        return getLevel() >= getMaxLevel();
    }

    @Override
    public void setLevel(int nextLevel) {
        // Levels start at 1.
        if (nextLevel < 1) throw new IllegalArgumentException("Level cannot be less than 1");
        generatorEntity.setLevel(nextLevel);
        // Only level changes are saved here; stack size and owner changes are not saved by their
        // setters.
        DependencyContainer.getInstance().getDependency(GeneratorEntityRepository.class).save(generatorEntity);
        // A level change makes the generator ready at once.
        this.readyAt = System.currentTimeMillis(); // Reset cooldown after level up
        invalidateHologramThrottle();
        updateHologram();
    }

    @Override
    public int getStackSize() {
        return generatorEntity.getAmount();
    }

    @Override
    public void setStackSize(int amount) {
        // Values below 1 are clamped rather than rejected.
        if (amount < 1) {
            amount = 1;
        }
        generatorEntity.setAmount(amount);
        invalidateHologramThrottle();
        updateHologram();
    }

    @Override
    public boolean isAtMaxStackSize() {
        // Compares against the maximum captured at construction, not the current value in
        // generatorData.
        return getStackSize() >= maxStackSize;
    }

    @Override
    public int getMaxStackSize() {
        return maxStackSize;
    }

    /**
     * @return the remaining cooldown in seconds
     */
    @Override
    public int getCooldown() {
        // Narrows the long remaining seconds to int.
        return (int) getRemainingSeconds();
    }

    /**
     * Forces the cooldown to the given number of seconds starting now.
     */
    @Override
    public void setCooldown(int cooldown) {
        // A zero or negative value makes the generator ready immediately.
        this.readyAt = System.currentTimeMillis() + (long) cooldown * 1000L;
    }

    @Override
    public int getBaseCooldown() {
        // The base cooldown in seconds for the current level, as used by generate.
        return generatorData.getCooldown(getLevel());
    }

    @Override
    public void setOwner(UUID owner) {
        generatorEntity.setOwner(owner);
    }

    @Override
    public int getLevel() {
        return generatorEntity.getLevel();
    }

    /**
     * Marks the generator for removal
     * @param markForRemoval true if the generator should be marked for removal, false otherwise
     */
    public void markForRemoval(boolean markForRemoval) {
        this.markedForRemoval = markForRemoval;
    }

    /**
     * @return true if the generator is marked for removal
     */
    public boolean markedForRemoval() {
        return markedForRemoval;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GeneratorImpl that)) return false;
        // Identity is the entity id only, so two instances whose entities both lack an id compare
        // equal.
        return Objects.equals(generatorEntity.getId(), that.generatorEntity.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(generatorEntity.getId());
    }

    @Override
    public String toString() {
        return "GeneratorImpl{" +
                "id=" + generatorEntity.getId() +
                ", name='" + generatorEntity.getKey() + '\'' +
                ", location=" + location +
                ", generatorDataImpl=" + generatorData +
                ", remainingSeconds=" + getRemainingSeconds() +
                ", owner=" + generatorEntity.getOwner() +
                ", level=" + getLevel() +
                ", markedForRemoval=" + markedForRemoval +
                '}';
    }
}
