package net.zenvanor.vortexgens;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartStopTest extends ServerTest {

    @Test
    void enablesAndWritesItsFiles() {
        String out = run("join Steve op", "vortexgens give Steve normal_generator", "inv Steve");
        assertTrue(out.contains("Coal Generator"), out);
        for (String file : new String[]{"config.yml", "lang.yml", "gui.yml", "database.db"}) {
            assertTrue(Files.exists(folder.resolve("plugins/VortexGens").resolve(file)), file);
        }
    }
}
