package net.zenvanor.vortexgens;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.zenvanor.vortexgens.api.VortexGensAPI;
import net.zenvanor.vortexgens.api.economy.EconomyCost;
import net.zenvanor.vortexgens.api.economy.EconomyManager;
import net.zenvanor.vortexgens.api.economy.EconomyType;
import net.zenvanor.vortexgens.api.events.GeneratorGenerateEvent;
import net.zenvanor.vortexgens.api.generator.entry.EntryType;
import net.zenvanor.vortexgens.generator.GeneratorImpl;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ApiTest extends ServerTest {

    static EconomyCost cost(String type, int amount) {
        return new EconomyCost(type, BigDecimal.valueOf(amount));
    }

    @Test
    void managersAndEconomyProviders() {
        run("join Steve", "xp Steve 50", "eco give Steve 100");
        assertTrue(VortexGensAPI.getGeneratorManager().getGeneratorIdentifiers().containsAll(Set.of("normal_generator", "auto_generator", "virtual_generator")));
        EconomyManager eco = VortexGensAPI.getEconomyManager();
        Player p = Bukkit.getPlayerExact("Steve");
        assertTrue(eco.hasBalance(p, List.of(cost("EXP", 50), cost("MONEY", 100))));
        eco.removeBalance(p, List.of(cost("EXP", 30), cost("MONEY", 60)));
        assertEquals(20, p.getTotalExperience());
        assertTrue(run("eco balance Steve").contains("Steve balance: 40.0"));
        assertFalse(eco.hasBalance(p, cost("EXP", 21)) || eco.hasBalance(p, cost("MONEY", 41)));
        eco.removeBalance(p, cost("EXP", 50));
        assertEquals(0, p.getTotalExperience());
        assertFalse(eco.hasBalance(p, cost("GEMS", 0)));
    }

    @Test
    void typeRegistriesKeepTheirDefaults() {
        assertTrue(EconomyType.isType("MONEY") && EconomyType.isType("EXP") && !EconomyType.isType("GEMS"));
        assertThrows(IllegalArgumentException.class, () -> EconomyType.unregisterType("EXP"));
        EconomyType.registerType("GEMS");
        assertTrue(EconomyType.isType("GEMS"));
        EconomyType.unregisterType("GEMS");
        assertFalse(EconomyType.isType("GEMS"));
        assertTrue(EntryType.getTypes().containsAll(Set.of("ITEM", "BLOCK", "ENTITY", "COMMAND")) && !EntryType.isType("item"));
        assertThrows(IllegalArgumentException.class, () -> EntryType.unregisterType("ITEM"));
        EntryType.registerType("POTION");
        assertTrue(EntryType.isType("POTION"));
        EntryType.unregisterType("POTION");
        assertFalse(EntryType.isType("POTION"));
    }

    @Test
    void generateEventCanStopTheOutput() {
        run("join Alex op", "vortexgens give Alex normal_generator", "as Alex place 10 64 10");
        GeneratorImpl g = generatorAt(10, 64, 10);
        List<GeneratorGenerateEvent> seen = new ArrayList<>();
        Listener stop = new Listener() {
            @EventHandler
            void on(GeneratorGenerateEvent e) {
                if (e.getGenerator() == g) {
                    seen.add(e);
                    e.getEntries().clear();
                }
            }
        };
        sync(() -> Bukkit.getPluginManager().registerEvents(stop, Bukkit.getPluginManager().getPlugin("VortexGens")));
        String out;
        try {
            out = run("as Alex break 10 64 10", "entities");
        } finally {
            sync(() -> HandlerList.unregisterAll(stop));
        }
        assertEquals(1, seen.size());
        assertEquals(2, out.split("ITEM at world 10.50 65.50 10.50: COAL x1", -1).length, out);
        assertFalse(out.contains("CHICKEN at world 10.00") || out.contains("collected"), out);
    }

    @Test
    void performBreakReturnsDropsOnce() {
        run("join Bob op", "vortexgens give Bob normal_generator 1 2", "as Bob place 14 64 10");
        GeneratorImpl g = generatorAt(14, 64, 10);
        List<List<ItemStack>> drops = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            sync(() -> {
                g.setCooldown(0);
                g.updateBlock();
                drops.add(g.performBreak());
            });
        }
        assertEquals(List.of(new ItemStack(Material.COAL), new ItemStack(Material.COAL, 2)), drops.get(0));
        assertEquals(drops.get(0), drops.get(1));
    }
}
