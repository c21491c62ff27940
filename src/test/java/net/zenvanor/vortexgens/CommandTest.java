/*
 * Checks the vortexgens command and its vg alias, run from the console and by players. Help is
 * shown only to operators, give reports each refusal, and tab completion offers players,
 * generators and amounts. Player-directed messages are matched by the [Name] prefix in the output.
 */
package net.zenvanor.vortexgens;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    @Test
    void helpForAdminsOnly() {
        run("join Steve op", "join Alex");
        String out = run("as Steve vortexgens");
        assertTrue(out.contains("[Steve] VortexGens commands:") && out.contains("[Steve] /vortexgens give"), out);
        out = run("as Alex vg");
        assertTrue(out.contains("[Alex] You do not have permission to do that."), out);
        assertFalse(out.contains("commands:"), out);
    }

    @Test
    void giveWithRefusalsAndCompletion() {
        run("join Steve op", "join Alex");
        // The arguments are player, generator, amount and then level.
        assertTrue(run("vortexgens give Alex normal_generator 2 2").contains("Gave 2 of normal_generator (level 2) to Alex."));
        assertTrue(run("inv Alex").contains("COAL_ORE x2 Coal Generator (Level 2)"));
        assertTrue(run("vortexgens give Bob normal_generator").contains("That player is not online."));
        assertTrue(run("vortexgens give Alex nope").contains("No generator with that name exists."));
        assertTrue(run("vortexgens give Alex auto_generator 0").contains("The amount must be at least 1."));
        assertTrue(run("vortexgens give Alex auto_generator 1 0").contains("The level must be at least 1."));
        // 2240 dirt is 35 stacks of 64; together with the slot of generators already held, this
        // leaves no free slot.
        run("give Alex dirt 2240");
        assertTrue(run("vortexgens give Alex auto_generator").contains("The inventory is full."));
        assertFalse(run("inv Alex").contains("IRON_BLOCK"));
        assertTrue(run("as Steve tab vortexgens give a").contains("tab: Alex"));
        assertTrue(run("as Steve tab vortexgens give Alex NO").contains("tab: normal_generator"));
        // The trailing space asks for completions of the next argument, the level.
        assertTrue(run("as Steve tab vortexgens give Alex normal_generator 1 ").contains("tab: 1, 2, 3, 4, 5, 10"));
    }
}
