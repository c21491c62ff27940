/*
 * Drives auto and virtual generator modes through console lines on the shared server and checks
 * the results in printed entity, inventory and storage listings. The static helpers place, count
 * and back are imported by ChunkRestartTest. place joins a player as operator, gives a generator,
 * places it at y 64 and then looks it up. back rewinds the virtual processing timestamp, so the
 * next processing pass sees that many elapsed seconds, which lets the catch-up limits be tested
 * without waiting.
 */
package net.zenvanor.vortexgens;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.IntSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vortexgens.generator.GeneratorImpl;
import net.zenvanor.vortexgens.virtual.VirtualGeneratorService;

import org.bukkit.Bukkit;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.junit.jupiter.api.Test;

import standin.StandIn;

class AutoVirtualTest extends ServerTest {

    /**
     * The generator is looked up only after the place command runs, so the result is null if the
     * placement was refused.
     */
    static GeneratorImpl place(String player, String generator, int x, int z) {
        run("join " + player + " op", "vortexgens give " + player + " " + generator, "as " + player + " place " + x + " 64 " + z);
        return generatorAt(x, 64, z);
    }

    /**
     * Counts whole output lines that contain text, so two matches on one line count once;
     * PlaceBreakTest.count instead counts every occurrence.
     */
    static long count(String out, String text) {
        return out.lines().filter(l -> l.contains(text)).count();
    }

    /**
     * Sets the timestamp to now minus seconds in milliseconds; for example, 60 gives a time 60000
     * ms in the past.
     */
    static void back(GeneratorImpl g, long seconds) {
        g.getGeneratorEntity().setVirtualLastProcessedAt(System.currentTimeMillis() - seconds * 1000);
    }

    @Test
    void autoGeneratorsEachDropTheirOwnItemByThemselvesAndRestartCooldown() {
        // Two generators four blocks apart give distinct drop positions, 10.50 and 14.50.
        GeneratorImpl g = place("Alex", "auto_generator", 10, 20), h = place("Abe", "auto_generator", 14, 20);
        String iron = "10.50 65.50 20.50: IRON_INGOT x1", other = "14.50 65.50 20.50: IRON_INGOT x1";
        // Half a second is enough for the first automatic drop, which the entity list shows at the
        // block centre, x + 0.5, y 65.5, z + 0.5.
        String out = run("wait 0.5", "entities");
        assertEquals(1, count(out, iron), out);
        assertEquals(1, count(out, other), out);
        // Both cooldowns are cleared on the main thread so that the next drop falls inside the
        // following one-second wait.
        sync(() -> {
            g.setCooldown(0);
            h.setCooldown(0);
        });
        out = run("wait 1", "entities");
        assertEquals(2, count(out, iron), out);
        assertEquals(2, count(out, other), out);
        // After the second drop each generator must have started a new cooldown above five, so the
        // drop itself restarted it.
        assertTrue(g.getCooldown() > 5 && h.getCooldown() > 5);
    }

    @Test
    void virtualFillsStorageShowsStatusAndCollectsItemAndCommandEntries() {
        GeneratorImpl g = place("Bob", "virtual_generator", 10, 40);
        // A freshly placed virtual generator shows an empty store on its hologram before any
        // processing has run.
        assertTrue(run("entities").contains("(Level 1) | Nothing to collect | Stored: 0"));
        // Sixty backdated seconds let the next pass store at least one diamond and some emeralds.
        back(g, 60);
        // Slot 14 of the generator menu opens the storage view, and the output lists each slot's
        // contents.
        String out = run("wait 1", "entities", "as Bob use 10 64 40", "as Bob click 14");
        assertTrue(out.contains("(Level 1) | Ready to collect | Stored: "), out);
        assertTrue(out.contains("10: DIAMOND x1 Diamonds |  | Stored: 1 |"), out);
        // The emerald amount depends on timing, so it is captured here and compared with the
        // inventory later.
        Matcher m = Pattern.compile("Emeralds \\|  \\| Stored: (\\d+)").matcher(out);
        assertTrue(m.find(), out);
        // Slot 10 collects the diamond row; the two events below target the emerald row in slot
        // 11.
        run("as Bob click 10");
        sync(() -> { // two clicks within one tick
            for (int i = 0; i < 2; i++) Bukkit.getPluginManager().callEvent(new InventoryClickEvent(Bukkit.getPlayerExact("Bob").getOpenInventory(), 11, ClickType.LEFT));
        });
        out = run("wait 0.1", "inv Bob");
        // The inventory must hold exactly the captured emerald count, so the second click in the
        // same tick must not pay out again.
        assertTrue(out.contains("0: DIAMOND x1\n") && out.contains("1: EMERALD x" + m.group(1) + "\n"), out);
        // Only the storage view printed last is checked, because it is the one shown after both
        // collections, where both rows must read zero.
        out = out.substring(out.lastIndexOf("Virtual Storage"));
        assertTrue(out.contains("Diamonds |  | Stored: 0 |") && out.contains("Emeralds |  | Stored: 0 |"), out);
    }

    @Test
    void catchUpIsCappedByCyclesOfflineSecondsAndMaxStored() {
        GeneratorImpl g = place("Carl", "virtual_generator", 10, 80);
        // Block z 80 lies in chunk z 5 (80 / 16), so this unloads g's chunk and the amounts below
        // come from the explicit process calls.
        run("chunk unload 0 5");
        VirtualGeneratorService s = DependencyContainer.getInstance().getDependency(VirtualGeneratorService.class);
        // Reads the stored diamond amount again on every call.
        IntSupplier diamonds = () -> s.storageRow(g, "diamonds").amount().intValue();
        // 864000 seconds is ten days, which is far more cycles than either cap allows.
        back(g, 864_000);
        s.process(g);
        assertEquals(512, diamonds.getAsInt()); // Max Catchup Cycles in one pass
        // A one-second gap adds no new cycle, so any cycles left over from the capped pass would
        // show here.
        back(g, 1);
        s.process(g);
        assertEquals(512, diamonds.getAsInt()); // the cycles over the cap were dropped
        // A second ten-day pass would exceed the stored limit, so the amount must stop at that
        // limit.
        back(g, 864_000);
        s.process(g);
        assertEquals(1000, diamonds.getAsInt()); // Max Stored
        run("chunk load 0 5");
    }

    @Test
    void storageMenuPagesAndFullStatus() throws Exception {
        Path data = folder.resolve("plugins/VortexGens");
        // Builds 29 entries, p0 to p28, each holding at most one stone and generating every
        // second.
        StringBuilder entries = new StringBuilder("Entries:\n"), refs = new StringBuilder();
        for (int i = 0; i < 29; i++) {
            entries.append(" p").append(i).append(": {Generation Time: 1s, Max Stored: 1, Display Item: {Material: STONE}, Generated Item: {Material: STONE}}\n");
            refs.append("p").append(i).append(": {Amount: 1}, ");
        }
        Files.writeString(data.resolve("virtual-entries/pages.yml"), entries);
        Files.writeString(data.resolve("generators/paged.yml"), "Generators:\n paged:\n  Mode: VIRTUAL\n  Item: {Material: BEACON, Name: Paged}\n"
                + "  Hologram: {Ready Lines: [<status>], Cooldown Lines: [<status>]}\n  Levels:\n   1: {Virtual Entries: {" + refs + "}}\n");
        // The server is restarted so that the newly written generator and entry files are loaded.
        StandIn.stop();
        start();
        // Five backdated seconds fill every one-item entry, so the hologram status reads FULL.
        back(place("Dora", "paged", 10, 120), 5);
        String out = run("wait 1", "entities", "as Dora use 10 64 120", "as Dora click 14");
        // Page 1 ends at slot 43 and page 2 holds only slot 10, so a page fits 28 entries (slots
        // 10–16, 19–25, 28–34, 37–43), and 29 entries make two pages.
        assertTrue(out.contains("120.50: FULL") && out.contains("opened: Virtual Storage 1/2") && out.contains("43: STONE x1") && out.contains("50: ARROW x1 Next Page"), out);
        out = run("as Dora click 50");
        assertTrue(out.contains("opened: Virtual Storage 2/2") && out.contains("10: STONE x1") && !out.contains("11: STONE") && out.contains("48: ARROW x1 Previous Page"), out);
        // Collecting the single entry keeps the view on page 2/2 and empties that row.
        out = run("as Dora click 10");
        assertTrue(out.contains("opened: Virtual Storage 2/2") && out.contains("Stored: 0"), out);
        assertTrue(run("as Dora click 48").contains("opened: Virtual Storage 1/2"));
    }
}
