/*
 * Exercises the menu that opens when a placed generator is used. Slot 11 upgrades, paid for with
 * experience or money; slot 15 picks the generator up; and the cooldown line refreshes while the
 * menu is open. Each test uses its own x, so the database rows and entities of different tests
 * stay apart.
 */
package net.zenvanor.vortexgens;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GeneratorMenuTest extends ServerTest {

    @Test
    void upgradeWithExpOnlyWhenAffordableAndUpToMax() {
        run("join Exa op", "vortexgens give Exa normal_generator", "as Exa place 10 64 10");
        assertTrue(run("as Exa use 10 64 10").contains("opened: Coal Generator (Level 1)"));
        // With no experience the upgrade is refused and the level stays at 1.
        assertTrue(run("as Exa click 11").contains("[Exa] You cannot afford this upgrade."));
        assertEquals(1, generatorAt(10, 64, 10).getLevel());
        // After the upgrade 15 of the 25 points remain, so the level 2 upgrade costs 10.
        run("xp Exa 25");
        assertTrue(run("as Exa click 11").contains("opened: Coal Generator (Level 2)"));
        assertEquals(2, generatorAt(10, 64, 10).getLevel());
        assertTrue(run("inv Exa").contains("15 experience"));
        // Level 2 is the top level here, so the next upgrade click is refused.
        assertTrue(run("as Exa click 11").contains("[Exa] This generator is already at its maximum level."));
    }

    @Test
    void upgradeWithMoneyCostsPriceTimesStack() {
        run("join Mon op", "vortexgens give Mon auto_generator", "as Mon place 20 64 10");
        // A stack of two means the price is paid per generator: 2500 minus the remaining 500 is
        // 2000, which is 1000 for each.
        sync(() -> generatorAt(20, 64, 10).setStackSize(2));
        run("eco give Mon 2500", "as Mon use 20 64 10", "as Mon click 11");
        assertEquals(2, generatorAt(20, 64, 10).getLevel());
        assertTrue(run("eco balance Mon").contains("Mon balance: 500.0"));
    }

    @Test
    void pickUpGivesItemBackAndDeletesGenerator() throws Exception {
        run("join Pik op", "vortexgens give Pik normal_generator", "as Pik place 30 64 10", "as Pik use 30 64 10");
        assertNotNull(PlaceBreakTest.row(30));
        // The short wait lets the removal finish before the inventory, block, entity and database
        // checks.
        run("as Pik click 15", "wait 0.1");
        assertTrue(run("inv Pik").contains("COAL_ORE x1 Coal Generator (Level 1)"));
        assertTrue(run("block 30 64 10").contains("AIR"));
        assertNull(generatorAt(30, 64, 10));
        assertFalse(run("entities").contains("at world 30.50"));
        assertNull(PlaceBreakTest.row(30));
    }

    @Test
    void cooldownLineUpdatesWhileOpen() {
        run("join Coo op", "vortexgens give Coo normal_generator", "as Coo place 40 64 10");
        sync(() -> generatorAt(40, 64, 10).setCooldown(30));
        assertTrue(run("as Coo use 40 64 10").contains("Next: 30s"));
        String out = "";
        // Polls up to eight times at half-second intervals, about four seconds in all; "Next: 2"
        // already matches 29s, so one second below 30 is enough.
        for (int i = 0; i < 8 && !out.contains("Next: 2"); i++) out = run("wait 0.5", "inv Coo");
        assertTrue(out.contains("Next: 2"), out);
    }
}
