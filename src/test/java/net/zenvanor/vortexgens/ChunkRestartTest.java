/*
 * Checks that generators survive chunk unloads and full server restarts, reusing the
 * AutoVirtualTest helpers through a static import. restart edits config.yml by plain text
 * replacement, stops and starts the server, and waits one second before any lookup. Called with
 * two empty strings, it restarts without changing the file. storage flattens the virtual storage
 * rows into one string, so the rows can be compared before and after a restart.
 */
package net.zenvanor.vortexgens;

import static net.zenvanor.vortexgens.AutoVirtualTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vortexgens.database.GeneratorEntity;
import net.zenvanor.vortexgens.database.GeneratorEntityRepository;
import net.zenvanor.vortexgens.generator.GeneratorImpl;
import net.zenvanor.vortexgens.virtual.VirtualGeneratorService;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class ChunkRestartTest extends ServerTest {

    static void restart(String from, String to) throws Exception {
        Path config = folder.resolve("plugins/VortexGens/config.yml");
        Files.writeString(config, Files.readString(config).replace(from, to));
        StandIn.stop();
        start();
        run("wait 1");
    }

    static String storage(GeneratorImpl g) {
        return DependencyContainer.getInstance().getDependency(VirtualGeneratorService.class).getStorageRows(g).stream()
                .map(r -> r.getEntryId() + "=" + r.getAmount()).toList().toString();
    }

    /**
     * Searches the repository rows directly, because generatorAt returns null for this unknown
     * key, as the test asserts.
     */
    static boolean ghostStored() {
        return DependencyContainer.getInstance().getDependency(GeneratorEntityRepository.class).findAll().stream().anyMatch(e -> e.getKey().equals("ghost"));
    }

    @Test
    void unloadedChunkStopsItsGeneratorsUntilLoaded() {
        // Block x -1 is in chunk -1 and x 0 is in chunk 0, both in chunk z 6 (100 / 16), so
        // unloading chunk -1 6 stops only a.
        GeneratorImpl a = place("Eve", "auto_generator", -1, 100), b = place("Eve", "normal_generator", 0, 100);
        String iron = "-0.50 65.50 100.50: IRON_INGOT";
        run("wait 0.5", "chunk unload -1 6");
        assertFalse(a.isLoaded());
        assertTrue(b.isLoaded());
        // Clearing the cooldown while unloaded must not cause a drop, so the count stays at the
        // one drop made before unloading.
        sync(() -> a.setCooldown(0));
        assertEquals(1, count(run("wait 1", "entities"), iron));
        // After reloading the chunk, the pending drop happens and the count becomes two.
        run("chunk load -1 6", "wait 1");
        assertTrue(a.isLoaded());
        assertEquals(2, count(run("entities"), iron));
    }

    @Test
    void restartKeepsGeneratorsLevelsStacksAndStorage() throws Exception {
        restart("Enabled: false", "Enabled: true"); // Stacking.Enabled
        // Gives two items: the first is placed, and using the block while holding the second adds
        // it to the stack.
        assertTrue(run("join Finn op", "vortexgens give Finn normal_generator 2", "as Finn place 10 64 140", "as Finn use 10 64 140").contains("added to the stack"));
        GeneratorImpl n = generatorAt(10, 64, 140), v = place("Finn", "virtual_generator", 12, 140);
        sync(() -> n.setLevel(2));
        back(v, 60);
        run("wait 1");
        String stored = storage(v);
        assertTrue(stored.contains("diamonds=1,"), stored);
        // This restart leaves the config unchanged, so level, stack size, block type and storage
        // must all come back from the database.
        restart("", "");
        GeneratorImpl m = generatorAt(10, 64, 140);
        assertEquals(2, m.getLevel());
        assertEquals(2, m.getStackSize());
        assertTrue(run("block 10 64 140").contains("COAL_ORE"));
        assertEquals(stored, storage(generatorAt(12, 64, 140)));
    }

    @Test
    void unknownGeneratorStaysWithSkipAndIsDeletedWithRemove() throws Exception {
        // Saves a row whose key matches no configured generator, so on load it cannot be turned
        // into a generator.
        GeneratorEntity ghost = new GeneratorEntity();
        ghost.setKey("ghost");
        ghost.setOwner(UUID.randomUUID());
        ghost.setLocation(new Location(Bukkit.getWorld("world"), 10, 64, 160));
        DependencyContainer.getInstance().getDependency(GeneratorEntityRepository.class).save(ghost);
        restart("", "");
        assertTrue(ghostStored());
        assertNull(generatorAt(10, 64, 160));
        // With SKIP such rows are kept, and after switching to REMOVE the next start deletes them.
        restart("Action: SKIP", "Action: REMOVE");
        assertFalse(ghostStored());
    }
}
