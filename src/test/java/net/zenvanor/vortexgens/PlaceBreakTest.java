/*
 * Covers placing and breaking generators, config reload and group placement limits. It checks chat
 * output, block and entity listings and the plug-in's SQLite database. row opens its own JDBC
 * connection to database.db and returns the key, owner, y, z and level of the generator at a given
 * x, so each test places at a distinct x; GeneratorMenuTest also uses it. edit loads one YAML file
 * from the data folder, sets one path and saves it, and the change applies only after a reload or
 * restart.
 */
package net.zenvanor.vortexgens;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class PlaceBreakTest extends ServerTest {

    /**
     * Returns null when no row has that x; when several rows do, only the first row read is
     * reported.
     */
    static String row(int x) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/VortexGens/database.db"));
             PreparedStatement s = c.prepareStatement("SELECT generator_key, owner, y, z, level FROM generators WHERE x = ?")) {
            s.setInt(1, x);
            ResultSet r = s.executeQuery();
            // Joins the columns with spaces, for example "normal_generator <owner uuid> 64 10 2".
            return r.next() ? r.getString(1) + " " + r.getString(2) + " " + r.getInt(3) + " " + r.getInt(4) + " " + r.getInt(5) : null;
        }
    }

    static void edit(String name, String path, Object value) throws Exception {
        File file = folder.resolve("plugins/VortexGens").resolve(name).toFile();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        yaml.set(path, value);
        yaml.save(file);
    }

    static int count(String text, String part) {
        // The -1 limit keeps trailing empty strings, so a match at the end still counts: "aXbX"
        // split on X gives a, b and "", three pieces, so two matches. Pattern.quote makes the part
        // match literally.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void placingCreatesGeneratorBlockHologramAndRow() throws Exception {
        run("join Pia op", "vortexgens give Pia normal_generator 2 2");
        assertTrue(run("as Pia place 10 64 10").contains("Pia placed COAL_ORE"));
        assertEquals("normal_generator", generatorAt(10, 64, 10).getIdentifier());
        assertEquals(2, generatorAt(10, 64, 10).getLevel());
        assertEquals(Bukkit.getPlayerExact("Pia").getUniqueId(), generatorAt(10, 64, 10).getOwner());
        assertTrue(run("block 10 64 10").contains("COAL_ORE"));
        assertTrue(run("entities").contains("TEXT_DISPLAY at world 10.50 65.30 10.50: Coal Generator (Level 2) | Ready!"));
        // The stored row must hold the owner UUID, y 64, z 10 and level 2.
        assertEquals("normal_generator " + generatorAt(10, 64, 10).getOwner() + " 64 10 2", row(10));
        sync(() -> { // a plain block placed from the off hand while the main hand holds a generator
            Block b = Bukkit.getWorld("world").getBlockAt(11, 64, 10);
            b.setType(Material.STONE);
            Bukkit.getPluginManager().callEvent(new BlockPlaceEvent(b, b.getState(), b, new ItemStack(Material.STONE), Bukkit.getPlayerExact("Pia"), true, EquipmentSlot.OFF_HAND));
        });
        // No generator appears at 11, so the off-hand stone placement must not be treated as the
        // generator held in the main hand.
        assertNull(generatorAt(11, 64, 10));
    }

    @Test
    void reloadAppliesConfigAndMenus() throws Exception {
        run("join Rex op", "vortexgens give Rex normal_generator 3");
        edit("gui.yml", "Default-Upgrade.Title", "Menu <level>");
        edit("config.yml", "Settings.Restrict To Enabled Worlds", true);
        edit("config.yml", "Settings.Enabled Worlds", java.util.List.of("other"));
        // The edits are only on disk so far, so this placement still succeeds.
        assertTrue(run("as Rex place 20 64 10").contains("Rex placed"), "not applied before the reload");
        assertTrue(run("vortexgens reload").contains("The configuration has been reloaded."));
        String out = run("as Rex place 21 64 10");
        assertTrue(out.contains("[Rex] Generators cannot be placed in world.") && out.contains("could not place"), out);
        assertNull(generatorAt(21, 64, 10));
        assertTrue(run("as Rex use 20 64 10").contains("opened: Menu 1"));
        // The leading space in " world" still matches the world world, as the successful placement
        // below shows.
        edit("config.yml", "Settings.Enabled Worlds", java.util.List.of(" world"));
        run("vortexgens reload");
        assertTrue(run("as Rex place 21 64 10").contains("Rex placed"));
    }

    @Test
    void groupLimitFollowsLuckPermsGroupsUntilDisabled() throws Exception {
        StandIn.stop();
        // The group limits are written while the server is stopped so they apply at start: default
        // allows one generator and vip allows two.
        edit("config.yml", "Groups.default", 1);
        edit("config.yml", "Groups.vip", 2);
        start();
        run("join Lim", "vortexgens give Lim normal_generator 4", "as Lim place 30 64 10");
        String out = run("as Lim place 31 64 10");
        assertTrue(out.contains("[Lim] You have reached your generator limit.") && out.contains("could not place"), out);
        // Adding the vip group raises the limit from one to two, which allows exactly one more
        // placement.
        run("lp user Lim parent add vip");
        assertTrue(run("as Lim place 31 64 10").contains("Lim placed"));
        assertTrue(run("as Lim place 32 64 10").contains("could not place"));
        // With limits turned off and reloaded, the third placement goes through.
        edit("config.yml", "Settings.Limits Enabled", false);
        run("vortexgens reload");
        assertTrue(run("as Lim place 32 64 10").contains("Lim placed"));
    }

    @Test
    void breakingReadyNormalDropsEntriesAndNaturalDropsTimesStack() {
        run("join Bea op", "vortexgens give Bea normal_generator", "as Bea place 40 64 10");
        // The stack is set to three and the cooldown cleared, so the generator is ready and every
        // drop scales by three.
        sync(() -> { generatorAt(40, 64, 10).setStackSize(3); generatorAt(40, 64, 10).setCooldown(0); });
        String out = run("as Bea break 40 64 10");
        // Breaking a ready normal generator collects it but cancels the break, so the block turns
        // to BEDROCK and the generator remains.
        assertTrue(out.contains("[Server] Bea collected a coal generator") && out.contains("could not break"), out);
        String ents = run("entities");
        // Expects two COAL x3 item stacks and three chickens, so both kinds of drop scale with the
        // stack size of three.
        assertEquals(2, count(ents, "ITEM at world 40.50 65.50 10.50: COAL x3"), ents);
        assertEquals(3, count(ents, "CHICKEN at world 40.00 64.00 10.00"), ents);
        assertTrue(run("block 40 64 10").contains("BEDROCK"));
        assertNotNull(generatorAt(40, 64, 10));
    }

    @Test
    void breakingRefusedWhenNotReadyOrAuto() {
        run("join Ned op", "vortexgens give Ned normal_generator", "vortexgens give Ned auto_generator");
        run("as Ned place 50 64 10", "as Ned hold 1", "as Ned place 51 64 10");
        sync(() -> { generatorAt(50, 64, 10).setCooldown(30); generatorAt(51, 64, 10).setCooldown(30); });
        String out = run("as Ned break 50 64 10");
        assertTrue(out.contains("[Ned] This generator is not ready yet.") && !out.contains("collected"), out);
        assertFalse(run("entities").contains("at world 50.50 65.50 10.50"));
        out = run("as Ned break 51 64 10");
        // The auto generator refuses to break without sending any message to the player.
        assertTrue(out.contains("could not break IRON_BLOCK") && !out.contains("[Ned]"), out);
        assertTrue(run("block 51 64 10").contains("IRON_BLOCK"));
        assertNotNull(generatorAt(51, 64, 10));
    }
}
