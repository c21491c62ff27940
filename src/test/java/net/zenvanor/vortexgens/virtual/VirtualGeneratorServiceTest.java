/*
 * Runs VirtualGeneratorService.process on one level-1 virtual_generator and checks stored amounts,
 * remainders and snapshots as simulated time passes. Time is faked by moving the entity's
 * last-processed timestamp back with pass(), so each process call sees that many elapsed seconds
 * under the current MainConfig caps. The config setters change the injected MainConfig, and the
 * steps build on each other, so they must run in order.
 */
package net.zenvanor.vortexgens.virtual;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.util.UUID;

import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vortexgens.ServerTest;
import net.zenvanor.vortexgens.api.VortexGensAPI;
import net.zenvanor.vortexgens.config.MainConfig;
import net.zenvanor.vortexgens.database.GeneratorEntityRepository;
import net.zenvanor.vortexgens.database.VirtualGeneratorStorageEntity;
import net.zenvanor.vortexgens.database.VirtualGeneratorStorageRepository;
import net.zenvanor.vortexgens.generator.GeneratorDataImpl;
import net.zenvanor.vortexgens.generator.GeneratorImpl;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class VirtualGeneratorServiceTest extends ServerTest {

    private static final DependencyContainer DI = DependencyContainer.getInstance();
    private VirtualGeneratorService service;
    private GeneratorImpl gen;

    // diamonds: every 60 s, 1 each, max 1000; emeralds: every 30 s, 10-20 each, max 100000
    @Test
    void catchesUpWithinCapsAndReportsStatus() {
        service = DI.getDependency(VirtualGeneratorService.class);
        MainConfig config = DI.getDependency(MainConfig.class);
        gen = ((GeneratorDataImpl) VortexGensAPI.getGeneratorManager().getGeneratorData("virtual_generator"))
                .toGenerator(new Location(Bukkit.getWorld("world"), 20, 64, 20), UUID.randomUUID(), 1, 1);
        // Before any processing nothing is stored, and the next output is emeralds in 30 s, the
        // shorter of the two times.
        assertEquals(new VirtualStorageSnapshot(VirtualStatus.IDLE, BigInteger.ZERO, 2, 0, "emeralds", 30), service.snapshot(gen));
        DI.getDependency(GeneratorEntityRepository.class).save(gen.getGeneratorEntity());

        // After 90 s diamonds complete one 60 s cycle and keep 0.5 of a cycle as remainder.
        // Emeralds complete 3 cycles of 10-20, giving 30-60. Diamonds are therefore next, due in
        // 30 s.
        pass(90);
        assertEquals(1, stored("diamonds"));
        assertEquals(0.5, service.storageRow(gen, "diamonds").pendingRemainder(), 1e-9);
        long emeralds = stored("emeralds");
        assertTrue(emeralds >= 30 && emeralds <= 60, "3 cycles of 10-20: " + emeralds);
        VirtualStorageSnapshot snap = service.snapshot(gen);
        assertEquals(VirtualStatus.HAS_OUTPUT, snap.status());
        assertEquals("diamonds 30", snap.nextEntry() + " " + snap.nextGenerationSeconds());
        // The 30 s completes the pending half cycle, bringing diamonds to 2.
        pass(30);
        assertEquals(2, stored("diamonds"));

        // A 120 s offline cap cuts 10000 s down to 2 diamond cycles, giving 4.
        config.setVirtualMaxOfflineSeconds(120L);
        pass(10_000);
        assertEquals(4, stored("diamonds"));
        config.setVirtualMaxOfflineSeconds(0L);
        // With a cap of 0 nothing is produced, and the timestamp stays where pass left it.
        long last = pass(600);
        assertEquals(4, stored("diamonds"));
        assertEquals(last, gen.getGeneratorEntity().getVirtualLastProcessedAt());
        config.setVirtualMaxOfflineSeconds(43_200L);
        config.setVirtualMaxCatchupCycles(3L);
        // 43200 s would allow many cycles, but the 3-cycle catch-up cap limits diamonds to 4 + 3 =
        // 7.
        pass(10_000);
        assertEquals(7, stored("diamonds"));

        config.setVirtualMaxCatchupCycles(512L);
        // Ten cycles from 999 stop at the 1000 maximum, and the snapshot counts one full entry.
        // Filling emeralds to their 100000 maximum as well turns the status to FULL.
        put("diamonds", 999);
        pass(600);
        assertEquals(1000, stored("diamonds"));
        snap = service.snapshot(gen);
        assertEquals(VirtualStatus.HAS_OUTPUT + " 1", snap.status() + " " + snap.fullEntryCount());
        put("emeralds", 100_000);
        assertEquals(VirtualStatus.FULL, service.snapshot(gen).status());
        // 100 ticks is 5 s, so after only 3 s no processing happens and the timestamp is
        // unchanged. At 20 ticks the same 3 s is enough and the timestamp moves forward.
        config.setVirtualTickInterval(100L);
        last = pass(3);
        assertEquals(last, gen.getGeneratorEntity().getVirtualLastProcessedAt()); // under 100 ticks
        config.setVirtualTickInterval(20L);
        assertTrue(pass(3) < gen.getGeneratorEntity().getVirtualLastProcessedAt());
        // Level 99 has no definition, so the snapshot comes back idle and empty.
        gen.getGeneratorEntity().setLevel(99);
        assertEquals(new VirtualStorageSnapshot(VirtualStatus.IDLE, BigInteger.ZERO, 0, 0, "", 0), service.snapshot(gen));
    }

    private long pass(long seconds) {
        // The timestamp is set that many seconds before now. It is returned so callers can check
        // whether process moved it.
        long last = System.currentTimeMillis() - seconds * 1000;
        gen.getGeneratorEntity().setVirtualLastProcessedAt(last);
        service.process(gen);
        return last;
    }

    private long stored(String entry) {
        return service.storageRow(gen, entry).amount().longValue();
    }

    private void put(String entry, long amount) {
        VirtualGeneratorStorageEntity row = service.storageRow(gen, entry);
        row.amount(BigInteger.valueOf(amount));
        DI.getDependency(VirtualGeneratorStorageRepository.class).save(row);
    }
}
