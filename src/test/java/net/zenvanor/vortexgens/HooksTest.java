/*
 * Checks custom item hooks, minion-style collection and material fallbacks on a server started
 * with extra generator files. The BeforeAll step stops the server that ServerTest started, writes
 * custom.yml with five generators plus one file for each bad material reference, then starts again
 * so that all of them load. The tests compare block types and drops with the vanilla materials
 * that the custom ids show up as here. They also check that generators with unresolvable item
 * entries are not registered.
 */
package net.zenvanor.vortexgens;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import net.zenvanor.vortexgens.api.VortexGensAPI;
import net.zenvanor.vortexgens.generator.GeneratorDataImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class HooksTest extends ServerTest {

    @BeforeAll
    static void customGenerators() throws Exception {
        // The server is stopped first so that the files written below are read on the next start.
        StandIn.stop();
        String gens = "plugins/VortexGens/generators/";
        Files.writeString(folder.resolve(gens + "custom.yml"), """
                Generators:
                  custom_generator:
                    Break Naturally: false
                    Item: {Material: STONE, Name: Custom}
                    Levels:
                      1:
                        Ready Material: oraxen:ruby_ore
                        Regenerate Material: nexo:sapphire_ore
                        Entries:
                          a: {Generator Type: ITEM, Item: {Material: oraxen:ruby, Amount: 2}}
                          b: {Generator Type: ITEM, Item: {Material: nexo:sapphire}}
                          c: {Generator Type: ITEM, Item: {Material: mmoitems:sword:cutlass}}
                  raw_generator:
                    Break Naturally: false
                    Item: {Material: STONE, Name: Raw}
                    Levels:
                      1:
                        Entries:
                          a: {Generator Type: ITEM, Item: {Material: RAW_IRON, Amount: 2}}
                  custom_auto:
                    Mode: AUTO
                    Item: {Material: DIRT, Name: Auto}
                    Levels:
                      1:
                        Cooldown: 600
                        Ready Material: DIRT
                        Regenerate Material: DIRT
                        Entries:
                          b: {Generator Type: BLOCK, Block: oraxen:ruby_ore}
                  spawner_generator:
                    Item: {Material: SPAWNER, Name: Spawner}
                    Levels:
                      1:
                        Ready Material: SPAWNER
                        Entries:
                          a: {Generator Type: ITEM, Item: {Material: COAL}}
                  fallback_generator:
                    Item: {Material: DIRT, Name: Fallback}
                    Levels:
                      1:
                        Ready Material: oraxen:nope
                        Regenerate Material: nexo:nope
                        Entries:
                          b: {Generator Type: BLOCK, Block: nexo:nope}
                """);
        // Each bad material gets its own file and key, for example mmoitems:sword:nope becomes
        // bad_mmoitems_sword_nope, so one failure cannot hide another.
        for (String bad : new String[]{"oraxen:nope", "nexo:nope", "mmoitems:ruby", "mmoitems:sword:nope"}) {
            String key = "bad_" + bad.replace(':', '_');
            Files.writeString(folder.resolve(gens + key + ".yml"), "Generators:\n  " + key + ":\n    Item: {Material: STONE}\n    Levels:\n      1:\n"
                    + "        Entries:\n          a: {Generator Type: ITEM, Item: {Material: '" + bad + "'}}\n");
        }
        start();
    }

    @Test
    void minionTakesReadyOutputIntoChestOrDrops() {
        // Two coal generators are placed at z 11, so the minion positions at z 10 are next to
        // them.
        run("join Steve op", "vortexgens give Steve normal_generator 2", "as Steve place 30 64 11", "as Steve place 32 64 11");
        // The minion takes the ready output into the chest two blocks up, and the generator then
        // shows BEDROCK.
        String out = run("minion 30 64 10 chest 30 66 10", "block 30 66 10", "block 30 64 11");
        assertTrue(out.contains("0: COAL x1") && out.contains("30 64 11: BEDROCK"), out);
        // Making the generator ready again and refreshing its block allows a second collection.
        sync(() -> {
            generatorAt(30, 64, 11).setCooldown(0);
            generatorAt(30, 64, 11).updateBlock();
        });
        out = run("minion 30 64 10 chest 30 66 10", "block 30 66 10");
        // Both collections stack in chest slot 0, and slot 1 stays empty.
        assertTrue(out.contains("0: COAL x2") && !out.contains("  1: "), out);
        // Without a chest argument, the output is dropped above the generator instead.
        out = run("minion 32 64 10", "entities");
        assertTrue(out.contains("ITEM at world 32.50 65.50 11.50: COAL x1"), out);
        run("vortexgens give Steve raw_generator", "as Steve place 34 64 21");
        // At level 2 the minion receives IRON_INGOT from the raw iron entry, while a player
        // breaking the same generator still gets RAW_IRON.
        out = run("minion 34 64 20 chest 34 66 20 level 2", "block 34 66 20");
        assertTrue(out.contains("0: IRON_INGOT x2"), out);
        sync(() -> {
            generatorAt(34, 64, 21).setCooldown(0);
            generatorAt(34, 64, 21).updateBlock();
        });
        out = run("as Steve break 34 64 21", "entities");
        assertTrue(out.contains("ITEM at world 34.50 65.50 21.50: RAW_IRON x2"), out);
    }

    @Test
    void minionRefusesAutoAndNotReady() {
        // Slot 0 holds the auto generator and slot 1 the normal one.
        run("join Alex op", "vortexgens give Alex auto_generator", "vortexgens give Alex normal_generator", "as Alex place 34 64 11", "as Alex hold 1", "as Alex place 36 64 11");
        sync(() -> {
            generatorAt(36, 64, 11).setCooldown(30);
            generatorAt(36, 64, 11).updateBlock();
        });
        // Both minion collections are cancelled, the blocks stay as they are, and neither chest
        // receives anything in slot 0.
        String out = run("minion 34 64 10 chest 34 66 10", "minion 36 64 10 chest 36 66 10", "block 34 64 11", "block 36 64 11", "block 34 66 10", "block 36 66 10");
        assertTrue(out.contains("IRON_BLOCK at 34 64 11 was cancelled") && out.contains("BEDROCK at 36 64 11 was cancelled"), out);
        assertTrue(out.contains("34 64 11: IRON_BLOCK") && out.contains("36 64 11: BEDROCK") && !out.contains("  0: "), out);
    }

    @Test
    void customItemsAndBlocksResolve() {
        run("join Nia op", "vortexgens give Nia custom_generator", "vortexgens give Nia custom_auto", "as Nia place 40 64 10", "as Nia hold 1", "as Nia place 42 64 10");
        // The ready material oraxen:ruby_ore shows as REDSTONE_ORE on this server.
        assertTrue(run("block 40 64 10").contains("REDSTONE_ORE"));
        // Breaking regenerates the block as LAPIS_ORE, from nexo:sapphire_ore, and after a
        // one-second wait the auto generator has placed its custom block.
        String out = run("as Nia break 40 64 10", "block 40 64 10", "wait 1", "block 42 64 10", "entities");
        assertTrue(out.contains("40 64 10: LAPIS_ORE") && out.contains("42 64 10: REDSTONE_ORE"), out);
        // REDSTONE x2, LAPIS_LAZULI and IRON_SWORD are what oraxen:ruby x2, nexo:sapphire and
        // mmoitems:sword:cutlass drop as here.
        for (String drop : new String[]{"REDSTONE x2", "LAPIS_LAZULI x1", "IRON_SWORD x1"}) {
            assertTrue(out.contains("ITEM at world 40.50 65.50 10.50: " + drop), drop);
        }
        var manager = VortexGensAPI.getGeneratorManager();
        // An unknown block entry is dropped, which leaves level 1 with no entries, yet the
        // generator still registers, unlike those with bad item entries.
        assertTrue(((GeneratorDataImpl) manager.getGeneratorData("fallback_generator")).getEntries(1).isEmpty());
        for (String bad : new String[]{"oraxen_nope", "nexo_nope", "mmoitems_ruby", "mmoitems_sword_nope"}) {
            assertFalse(manager.isRegistered("bad_" + bad), bad);
        }
        // The unknown ready material shows as STONE, and after breaking, the unknown regenerate
        // material shows as BEDROCK.
        out = run("vortexgens give Nia fallback_generator", "as Nia hold 0", "as Nia place 44 64 10", "block 44 64 10", "as Nia break 44 64 10", "block 44 64 10");
        assertTrue(out.contains("44 64 10: STONE") && out.contains("44 64 10: BEDROCK"), out);
        out = run("vortexgens give Nia spawner_generator", "as Nia hold 0", "as Nia place 46 64 10", "block 46 64 10");
        assertTrue(out.contains("46 64 10: SPAWNER max nearby 0"), out);
    }
}
