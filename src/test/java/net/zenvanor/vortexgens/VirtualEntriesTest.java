/*
 * Drives the virtual-entries admin menu as an operator through slot clicks and chat replies,
 * reading the entry back from ConfigManager after each step. The test creates an entry from the
 * cursor item, edits its time, cap, commands, collect mode and items, then deletes it and checks
 * admin.yml on disk. The clicks act on whichever menu the previous steps left open, so the steps
 * only hold in this order.
 */
package net.zenvanor.vortexgens;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import net.zenvanor.vortexgens.config.ConfigManager;
import net.zenvanor.vortexgens.virtual.VirtualCollectMode;
import net.zenvanor.vortexgens.virtual.VirtualEntryDefinition;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class VirtualEntriesTest extends ServerTest {

    /**
     * The chat name "Gold Bars!" becomes the id "gold_bars_", as the "opened: Edit gold_bars_"
     * check shows; this returns null once the entry is removed.
     */
    static VirtualEntryDefinition entry() {
        return ConfigManager.getVirtualEntry("gold_bars_");
    }

    @Test
    void createsEditsAndRemovesAnEntryInAdminYml() throws Exception {
        // Steve's cursor is still empty at the first click 49, so creation is refused with a
        // message instead of making an entry.
        String out = run("join Steve op", "give Steve gold_ingot 5", "give Steve iron_ingot", "as Steve vortexgens virtualentries", "as Steve click 49");
        assertTrue(out.contains("Put an item on your cursor first."), out);
        assertTrue(run("as Steve click 81", "as Steve click 49", "as Steve chat Gold Bars!").contains("opened: Edit gold_bars_"));
        assertEquals(Material.GOLD_INGOT, entry().getGeneratedItem().getType());
        // "2m" becomes 120 seconds. The reply "abc" is not taken as the cap, so slot 11 is clicked
        // again before "500" is stored. The " | " separated text gives two commands, with the
        // blank piece between the separators dropped.
        run("as Steve click 10", "as Steve chat 2m", "as Steve click 11", "as Steve chat abc", "as Steve click 11", "as Steve chat 500",
                "as Steve click 15", "as Steve chat say a | | say b");
        assertEquals(120, entry().getGenerationTimeSeconds());
        assertEquals(500, entry().getMaxStored().intValue());
        assertEquals(List.of("say a", "say b"), entry().getCommands());
        assertEquals(VirtualCollectMode.COMMAND, entry().getCollectMode());
        // Setting commands left the mode at COMMAND, and this click switches it to ITEM.
        run("as Steve click 12");
        assertEquals(VirtualCollectMode.ITEM, entry().getCollectMode());
        run("as Steve click 82", "as Steve click 13", "as Steve click 82", "as Steve click 14");
        assertEquals(Material.IRON_INGOT, entry().getDisplayItem().getType());
        assertEquals(Material.IRON_INGOT, entry().getGeneratedItem().getType());
        // After the two right-clicks, "diamonds" is still defined while gold_bars_ is gone from
        // both memory and admin.yml.
        run("as Steve click 49", "as Steve click 10 right", "as Steve click 12 right");
        assertNotNull(ConfigManager.getVirtualEntry("diamonds"));
        assertNull(entry());
        assertFalse(Files.readString(folder.resolve("plugins/VortexGens/virtual-entries/admin.yml")).contains("gold_bars_"));
    }
}
