/*
 * Advances virtual output for each generator from wall-clock time and keeps per-entry stored
 * amounts in storage rows. process turns the seconds since the generator was last processed,
 * capped by configuration, into whole generation cycles for each enabled entry. It rolls chance
 * and amount for every cycle and every stacked generator, and carries the leftover fraction of a
 * cycle in the row. process, removeStored and deleteStorage synchronize on one lock object per
 * generator id, so their changes to the same generator's rows don't interleave. snapshot and
 * formatSnapshotPlaceholder only read rows to fill hologram placeholders, and hologram refreshes
 * are handed to the Bukkit main thread.
 */
package net.zenvanor.vortexgens.virtual;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexgens.VortexGens;
import net.zenvanor.vortexgens.config.ConfigManager;
import net.zenvanor.vortexgens.config.MainConfig;
import net.zenvanor.vortexgens.database.GeneratorEntityRepository;
import net.zenvanor.vortexgens.database.VirtualGeneratorStorageEntity;
import net.zenvanor.vortexgens.database.VirtualGeneratorStorageRepository;
import net.zenvanor.vortexgens.generator.GeneratorDataImpl;
import net.zenvanor.vortexgens.generator.GeneratorImpl;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;

@Component
public class VirtualGeneratorService {

    @Inject
    private VirtualGeneratorStorageRepository storageRepository;
    @Inject
    private GeneratorEntityRepository generatorRepository;
    @Inject
    private MainConfig mainConfig;

    /**
     * Lock objects keyed by generator id; computeIfAbsent on this concurrent map gives every
     * caller for the same id the same object until deleteStorage removes it.
     */
    private final Map<Long, Object> locks = new ConcurrentHashMap<>();

    public void process(@NotNull GeneratorImpl generator) {
        // Without an id there is no lock key or storage row, and without entries for the current
        // level there is nothing to generate.
        if (generator.getGeneratorEntity().getId() == null || generator.getGeneratorData().getVirtualEntries(generator.getLevel()).isEmpty()) return;

        Object lock = locks.computeIfAbsent(generator.getGeneratorEntity().getId(), ignored -> new Object());
        synchronized (lock) {
            long now = System.currentTimeMillis();
            long lastProcessed = generator.getGeneratorEntity().getVirtualLastProcessedAt();
            // Processed less than Tick Interval ticks (50 ms each) ago: left for a later pass.
            if (now - lastProcessed < mainConfig.getVirtualTickInterval() * 50L) return;
            // Milliseconds are cut down to whole seconds, and a last-processed time in the future
            // gives 0 instead of a negative count.
            long elapsedSeconds = Math.max(0, (now - lastProcessed) / 1000L);
            //Cap offline catch-up
            long cappedSeconds = Math.min(elapsedSeconds, Math.max(0, mainConfig.getVirtualMaxOfflineSeconds()));
            // Returning here leaves the last-processed time untouched, so under one second of
            // elapsed time keeps adding up for a later pass; a maximum offline setting of 0 or
            // less stops here every time.
            if (cappedSeconds <= 0) return;

            boolean changed = false;
            List<VirtualLevelEntry> entries = generator.getGeneratorData().getVirtualEntries(generator.getLevel());
            for (VirtualLevelEntry levelEntry : entries) {
                VirtualEntryDefinition definition = ConfigManager.getVirtualEntry(levelEntry.getEntryId());
                if (definition == null || !definition.isEnabled()) continue;

                VirtualGeneratorStorageEntity storage = storageRow(generator, levelEntry.getEntryId());
                long interval = Math.max(1, levelEntry.getEffectiveGenerationTimeSeconds(definition));
                //Determine how many whole cycles passed since last processing
                double rawCycles = storage.pendingRemainder() + ((double) cappedSeconds / interval);
                // A catch-up setting of 0 or less makes cycles 0, so nothing is generated, though
                // the remainder is still updated below.
                long cycles = Math.min((long) rawCycles, Math.max(0, mainConfig.getVirtualMaxCatchupCycles()));

                if (cycles > 0) {
                    //Generate BigInteger amount for this many cycles
                    BigInteger generated = rollGeneratedAmount(generator, levelEntry, cycles);
                    if (generated.signum() > 0) {
                        BigInteger current = storage.amount();
                        BigInteger max = definition.getMaxStored();
                        //Cap at the entry's storage limit
                        BigInteger next = current.add(generated).min(max);
                        if (!next.equals(current)) {
                            storage.amount(next);
                            changed = true;
                        }
                    }
                }
                //Store leftover fractional time for the next 'process'; cycles over the cap are dropped
                storage.setPendingRemainder(rawCycles - (long) rawCycles);
                // Saved even when the amount did not change, so the new remainder persists.
                storageRepository.save(storage);
            }
            //Remember when this generator was last processed
            generator.getGeneratorEntity().setVirtualLastProcessedAt(now);
            generatorRepository.save(generator.getGeneratorEntity());

            //Hologram updates run on the main thread
            if (changed)
                Bukkit.getScheduler().runTask(VortexGens.getInstance(), () -> {
                    generator.invalidateHologramThrottle();
                    generator.updateHologram();
                });
        }
    }

    @NotNull
    public List<VirtualGeneratorStorageEntity> getStorageRows(@NotNull GeneratorImpl generator) {
        Long id = generator.getGeneratorEntity().getId();
        // A generator without an id has no rows, so an empty list is returned without a query.
        if (id == null) return List.of();
        return storageRepository.findAllByGeneratorId(id);
    }

    @NotNull
    public VirtualGeneratorStorageEntity storageRow(@NotNull GeneratorImpl generator, @NotNull String entryId) {
        Long id = generator.getGeneratorEntity().getId();
        // Looked up by generator id and entry id; process and removeStored call this while holding
        // the generator's lock.
        VirtualGeneratorStorageEntity storage = storageRepository.findByGeneratorIdAndEntryId(id, entryId);
        if (storage != null) return storage;

        //Creates a default row if no data exists yet
        storage = new VirtualGeneratorStorageEntity();
        storage.setGeneratorId(id);
        storage.setEntryId(entryId);
        storage.amount(BigInteger.ZERO);
        storage.setPendingRemainder(0.0);
        // The new row starts with zero stored and zero remainder and is saved at once.
        storageRepository.save(storage);
        return storage;
    }

    /**
     * Removes up to the requested amount from virtual storage and refreshes the hologram
     */
    public BigInteger removeStored(@NotNull GeneratorImpl generator, @NotNull String entryId, @NotNull BigInteger requested) {
        Object lock = locks.computeIfAbsent(generator.getGeneratorEntity().getId(), ignored -> new Object());
        synchronized (lock) {
            VirtualGeneratorStorageEntity row = storageRow(generator, entryId);
            BigInteger current = row.amount();
            // Negative requests count as zero, and the result never exceeds what is stored.
            // Example: 5 stored and 8 requested removes 5 and leaves 0.
            BigInteger removed = current.min(requested.max(BigInteger.ZERO));
            row.amount(current.subtract(removed));
            storageRepository.save(row);
            // The hologram refresh is scheduled even when nothing was removed.
            Bukkit.getScheduler().runTask(VortexGens.getInstance(), () -> {
                generator.invalidateHologramThrottle();
                generator.updateHologram();
            });
            return removed;
        }
    }

    public void deleteStorage(@NotNull GeneratorImpl generator) {
        if (generator.getGeneratorEntity().getId() != null) {
            synchronized (locks.computeIfAbsent(generator.getGeneratorEntity().getId(), ignored -> new Object())) {
                storageRepository.deleteAllByGeneratorId(generator.getGeneratorEntity().getId());
                // The lock entry is dropped while it is still held; a later call for this id gets
                // a new object from computeIfAbsent.
                locks.remove(generator.getGeneratorEntity().getId());
            }
        }
    }

    public VirtualStorageSnapshot snapshot(@NotNull GeneratorImpl generator) {
        Map<String, VirtualGeneratorStorageEntity> rows = new HashMap<>();
        for (VirtualGeneratorStorageEntity row : getStorageRows(generator)) {
            // Rows are indexed by entry id; if two rows share an id, the later one in the list
            // wins.
            rows.put(row.getEntryId(), row);
        }

        BigInteger storedTotal = BigInteger.ZERO;
        int entryCount = 0;
        int fullEntryCount = 0;
        String nextEntry = "";
        long nextSeconds = Long.MAX_VALUE;

        for (VirtualLevelEntry levelEntry : generator.getGeneratorData().getVirtualEntries(generator.getLevel())) {
            VirtualEntryDefinition definition = ConfigManager.getVirtualEntry(levelEntry.getEntryId());
            if (definition == null || !definition.isEnabled()) continue;
            entryCount++;
            // Entries without a row count as zero through emptyRow, so unlike storageRow, snapshot
            // never creates or saves rows.
            BigInteger amount = rows.getOrDefault(levelEntry.getEntryId(), emptyRow()).amount();
            storedTotal = storedTotal.add(amount);
            // An entry counts as full once its amount reaches the definition's maximum.
            if (amount.compareTo(definition.getMaxStored()) >= 0) fullEntryCount++;

            // A missing row is passed as null, which secondsUntilNext treats as zero remainder.
            long seconds = secondsUntilNext(generator, levelEntry, definition, rows.get(levelEntry.getEntryId()));
            // The strict comparison keeps the first entry on ties, in level-entry order.
            if (seconds < nextSeconds) {
                nextSeconds = seconds;
                nextEntry = levelEntry.getEntryId();
            }
        }

        VirtualStatus status = storedTotal.signum() > 0 ? VirtualStatus.HAS_OUTPUT : VirtualStatus.IDLE;
        // FULL needs at least one enabled entry and all of them full; otherwise any stored output
        // gives HAS_OUTPUT.
        if (entryCount > 0 && fullEntryCount >= entryCount) status = VirtualStatus.FULL;
        // With no enabled entries nextSeconds is still Long.MAX_VALUE, which is reported as 0, and
        // nextEntry keeps its initial value.
        return new VirtualStorageSnapshot(status, storedTotal, entryCount, fullEntryCount, nextEntry, nextSeconds == Long.MAX_VALUE ? 0 : nextSeconds);
    }

    public String formatSnapshotPlaceholder(@NotNull GeneratorImpl generator, @NotNull String line) {
        VirtualStorageSnapshot snapshot = snapshot(generator);
        GeneratorDataImpl data = generator.getGeneratorData();
        // Without enabled hologram settings the enum name, such as HAS_OUTPUT, is shown.
        String statusText = data.getVirtualStatusHologramSettings().isEnabled() ?
                data.getVirtualStatusHologramSettings().format(snapshot.status()) :
                snapshot.status().name();
        // Tokens are replaced in sequence; <stored-total> does not match inside
        // <stored-total-formatted> because a hyphen follows there. The formatted total uses US
        // grouping, so 1234567 becomes 1,234,567.
        return line
                .replace("<status>", statusText)
                .replace("<stored-total>", snapshot.storedTotal().toString())
                .replace("<stored-total-formatted>", NumberFormat.getIntegerInstance(Locale.US).format(snapshot.storedTotal()))
                .replace("<entry-count>", String.valueOf(snapshot.entryCount()))
                .replace("<full-entry-count>", String.valueOf(snapshot.fullEntryCount()))
                .replace("<next-generation>", TimeParser.formatSeconds(snapshot.nextGenerationSeconds()))
                .replace("<next-entry>", snapshot.nextEntry());
    }

    /**
     * Rolls the entry's chance and amount once per cycle for every stacked generator
     */
    private BigInteger rollGeneratedAmount(GeneratorImpl generator, VirtualLevelEntry levelEntry, long cycles) {
        BigInteger total = BigInteger.ZERO;
        // A stack size below 1 is treated as 1, so each cycle gets at least one roll.
        int stackSize = Math.max(1, generator.getStackSize());
        // Example: 3 cycles with a stack of 4 gives 12 independent rolls, one loop pass each,
        // which the catch-up cycle cap keeps bounded.
        long rolls = cycles * stackSize;
        for (long i = 0; i < rolls; i++) {
            //If stackSize is e.g. 2, we roll twice for each cycle
            if (levelEntry.getChance() >= 100 || ThreadLocalRandom.current().nextDouble(100) <= levelEntry.getChance())
                total = total.add(BigInteger.valueOf(levelEntry.getAmount().roll()));
        }
        return total;
    }

    private long secondsUntilNext(GeneratorImpl generator, VirtualLevelEntry levelEntry, VirtualEntryDefinition definition, VirtualGeneratorStorageEntity row) {
        long interval = Math.max(1, levelEntry.getEffectiveGenerationTimeSeconds(definition));
        // The remainder is the fraction of a cycle already built up, as stored by process.
        double remainder = row != null ? row.pendingRemainder() : 0.0;

        //The elapsed time since the last process
        long last = generator.getGeneratorEntity().getVirtualLastProcessedAt();
        long elapsed = Math.max(0, (System.currentTimeMillis() - last) / 1000L);

        // Example: interval 60, remainder 0.5 and 20 seconds elapsed give 60 - (30 + 20) = 10;
        // once the sum reaches the interval, the result is clamped to 0.
        long remaining = interval - (long) ((remainder * interval) + elapsed);
        return Math.max(0, remaining);
    }


    /**
     * Placeholder with a zero amount for entries that have no saved row; it is never saved.
     */
    private VirtualGeneratorStorageEntity emptyRow() {
        VirtualGeneratorStorageEntity row = new VirtualGeneratorStorageEntity();
        row.amount(BigInteger.ZERO);
        return row;
    }

    //Setters
    public void setStorageRepository(VirtualGeneratorStorageRepository storageRepository) {
        this.storageRepository = storageRepository;
    }

    public void setGeneratorRepository(GeneratorEntityRepository generatorRepository) {
        this.generatorRepository = generatorRepository;
    }

    public void setMainConfig(MainConfig mainConfig) {
        this.mainConfig = mainConfig;
    }
}
