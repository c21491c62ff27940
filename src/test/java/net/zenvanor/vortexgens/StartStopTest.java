/*
 * Boots the plug-in on a test server via ServerTest and checks, in one pass, that enabling wrote
 * its four data files and registered the three generator types plus the EXP and MONEY providers.
 * It then checks that a placed auto generator is ticked before onDisable and not after.
 */
package net.zenvanor.vortexgens;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.Set;

import net.zenvanor.vortexgens.api.VortexGensAPI;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {

    @Test
    void enablesWritesItsFilesRegistersAndStopsTicking() {
        assertTrue(Bukkit.getPluginManager().isPluginEnabled("VortexGens"));
        for (String file : new String[]{"config.yml", "lang.yml", "gui.yml", "database.db"}) {
            assertTrue(Files.exists(folder.resolve("plugins/VortexGens").resolve(file)), file);
        }
        assertEquals(Set.of("normal_generator", "auto_generator", "virtual_generator"), VortexGensAPI.getGeneratorManager().getGeneratorIdentifiers());
        assertNotNull(VortexGensAPI.getEconomyManager().getProvider("EXP"));
        assertNotNull(VortexGensAPI.getEconomyManager().getProvider("MONEY"));
        run("join Steve op", "vortexgens give Steve auto_generator", "as Steve place 10 64 10", "wait 1");
        assertTrue(run("entities").contains("IRON_INGOT"));
        assertFalse(generatorAt(10, 64, 10).isReady(), "the tick produced and restarted the cooldown");
        // The server would cancel the tasks itself, so the plug-in's own disable is called alone.
        sync(() -> VortexGens.getInstance().onDisable());
        // Zeroing the cooldown makes the generator ready. A tick during the following wait would
        // produce and restart the cooldown, so readiness afterwards shows that ticking stopped.
        generatorAt(10, 64, 10).setCooldown(0);
        run("wait 1");
        assertTrue(generatorAt(10, 64, 10).isReady(), "no tick after disable");
    }
}
