/*
 * Tests stacking, and access to generators owned by others, on a server restarted with stacking
 * on, a global stack cap of 3, and a small_generator whose own cap is 2. Stacking happens by using
 * a placed generator while holding a matching generator item, which takes one item from the hand.
 * The access test registers a GeneratorAccessEvent listener that grants access and unregisters it
 * in finally, so later tests see the default rules.
 */
package net.zenvanor.vortexgens;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import net.zenvanor.vortexgens.api.events.GeneratorAccessEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class StackAccessTest extends ServerTest {

    @BeforeAll
    static void stacking() throws Exception {
        StandIn.stop();
        // Overwrites config.yml with only these stacking keys.
        Files.writeString(folder.resolve("plugins/VortexGens/config.yml"), "Stacking:\n  Enabled: true\n  Max Stack Size: 3\n");
        Files.writeString(folder.resolve("plugins/VortexGens/generators/small.yml"), """
                Generators:
                  small_generator:
                    Max Stack Size: 2
                    Item: {Material: GOLD_ORE, Name: Small}
                    Levels:
                      1:
                        Ready Material: GOLD_ORE
                        Entries:
                          g: {Generator Type: ITEM, Item: {Material: GOLD_INGOT}}
                """);
        start();
    }

    @Test
    void stacksMatchingGenerator() {
        // Gives three items: one is placed and one is stacked, so one is left in slot 0.
        String out = run("join Steve op", "vortexgens give Steve normal_generator 3", "as Steve place 10 64 10", "as Steve use 10 64 10", "inv Steve");
        assertTrue(out.contains("[Steve] Generator added to the stack."), out);
        assertTrue(out.contains("0: COAL_ORE x1 "), out);
        assertEquals(2, generatorAt(10, 64, 10).getStackSize());
    }

    @Test
    void refusesOtherLevelAndFullStacks() {
        // Four items: the placed one plus two stacks reach the cap of 3, so the third use below is
        // refused.
        run("join Eve", "vortexgens give Eve normal_generator 4", "as Eve place 12 64 10", "as Eve use 12 64 10", "as Eve use 12 64 10");
        String out = run("as Eve use 12 64 10", "inv Eve");
        assertTrue(out.contains("[Eve] This generator cannot be stacked above 3."), out);
        assertTrue(out.contains("0: COAL_ORE x1 "), out);
        // A level 2 item in slot 1 must not stack onto the level 1 generator.
        out = run("vortexgens give Eve normal_generator 1 2", "as Eve hold 1", "as Eve use 12 64 10", "inv Eve");
        assertTrue(out.contains("[Eve] Only generators of the same type and level can be stacked."), out);
        assertTrue(out.contains("1: COAL_ORE x1 "), out);
        assertEquals(3, generatorAt(12, 64, 10).getStackSize());
        // small_generator's own cap of 2 is lower than the global 3, so its second stacking use is
        // refused.
        out = run("vortexgens give Eve small_generator 3", "as Eve hold 2", "as Eve place 14 64 10", "as Eve use 14 64 10", "as Eve use 14 64 10", "inv Eve");
        assertTrue(out.contains("[Eve] This generator cannot be stacked above 2."), out);
        assertTrue(out.contains("2: GOLD_ORE x1 "), out);
        assertEquals(2, generatorAt(14, 64, 10).getStackSize());
    }

    @Test
    void otherPlayersGeneratorNeedsAccess() {
        run("join Olaf", "join Alex", "join Admin op", "vortexgens give Olaf normal_generator", "as Olaf place 20 64 10");
        String out = run("as Alex use 20 64 10");
        // A non-owner who is not an operator is refused and no menu opens, while the owner and the
        // operator both open it.
        assertTrue(out.contains("[Alex] This generator belongs to someone else.") && !out.contains("opened"), out);
        assertTrue(run("as Olaf use 20 64 10").contains("opened"));
        assertTrue(run("as Admin use 20 64 10").contains("opened"));
        Listener grant = new Listener() {
            @EventHandler
            void on(GeneratorAccessEvent e) {
                e.setCanAccess(true);
            }
        };
        // Registered on the main thread for the plug-in, so the listener handles the next use.
        sync(() -> Bukkit.getPluginManager().registerEvents(grant, Bukkit.getPluginManager().getPlugin("VortexGens")));
        try {
            assertTrue(run("as Alex use 20 64 10").contains("opened"));
        } finally {
            sync(() -> HandlerList.unregisterAll(grant));
        }
    }
}
