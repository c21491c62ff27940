/*
 * Exercises MainConfig, group limits, economy providers and command parsing against the running
 * test server. The first test edits config.yml on disk and reloads it, then checks that the new
 * values land in the instance that is already injected. The other tests build their own MainConfig
 * or GroupManager wherever they need settings that differ from the defaults. The limit test swaps
 * the GroupManager and ends by building one from the injected config again.
 */
package net.zenvanor.vortexgens.config;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.zenvanor.vinject.di.ConfigurationContainer;
import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vortexgens.ServerTest;
import net.zenvanor.vortexgens.api.VortexGensAPI;
import net.zenvanor.vortexgens.api.economy.EconomyCost;
import net.zenvanor.vortexgens.api.economy.EconomyManager;
import net.zenvanor.vortexgens.api.economy.EconomyProvider;
import net.zenvanor.vortexgens.api.economy.providers.MoneyProvider;
import net.zenvanor.vortexgens.hooks.luckperms.LimitManager;
import net.zenvanor.vortexgens.limit.GroupManager;
import net.zenvanor.vortexgens.utils.InvalidGeneratorAction;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class SettingsTest extends ServerTest {

    @Test
    void writesDefaultsAndReadsEditsIntoTheSameInstance() throws Exception {
        Path file = folder.resolve("plugins/VortexGens/config.yml");
        String text = Files.readString(file);
        assertTrue(text.contains("VortexGens Config") && text.contains("# Maximum seconds a virtual generator can catch up while unloaded/offline.")
                && text.contains("Max Catchup Cycles: 512") && text.contains("Tick Interval: 20"), text);
        MainConfig config = DependencyContainer.getInstance().getDependency(MainConfig.class);
        // Cycles go from 512 to 7. The action ' remove' has a leading space and is lower-case, yet
        // it still reads as REMOVE. The Tick Interval line is deleted, so its default of 20 must
        // come back. A vip group with limit 3 is added under default.
        Files.writeString(file, text.replace("Max Catchup Cycles: 512", "Max Catchup Cycles: 7")
                .replace("Invalid Generator Action: SKIP", "Invalid Generator Action: ' remove'")
                .replace("Tick Interval: 20", "").replace("default: 10", "default: 10\n  vip: 3"));
        ConfigurationContainer.getInstance().reloadConfig(MainConfig.class);
        // assertSame proves that reloadConfig updates the existing MainConfig in place, so holders
        // of the old reference see the edits.
        assertSame(config, DependencyContainer.getInstance().getDependency(MainConfig.class));
        assertEquals(7L, config.getVirtualMaxCatchupCycles());
        assertEquals(InvalidGeneratorAction.REMOVE, config.getInvalidGeneratorAction());
        assertEquals(20L, config.getVirtualTickInterval());
        assertEquals(Map.of("default", 10, "vip", 3), config.getGroups());
    }

    @Test
    void restrictsPlacementToEnabledWorlds() {
        MainConfig config = new MainConfig();
        World world = Bukkit.getWorld("world");
        assertTrue(config.allowsGeneratorPlacementInWorld(world));
        assertFalse(config.allowsGeneratorPlacementInWorld(null));
        // A null world is refused even without restriction. With restriction on and no listed
        // worlds, "world" is refused too. "World" does not match, so matching is case-sensitive,
        // while " world " does match, so surrounding spaces are trimmed.
        config.setRestrictToEnabledWorlds(true);
        assertFalse(config.allowsGeneratorPlacementInWorld(world));
        config.setEnabledWorlds(List.of("nether", "World"));
        assertFalse(config.allowsGeneratorPlacementInWorld(world));
        config.setEnabledWorlds(List.of("nether", " world "));
        assertTrue(config.allowsGeneratorPlacementInWorld(world));
    }

    @Test
    void limitsByTheHighestGroup() {
        MainConfig config = new MainConfig();
        // The upper-case DEFAULT key still sets Ann's limit of 1. checkLimit is false before she
        // places anything and true after one placement, so true means the limit is reached.
        config.setGroups(Map.of("DEFAULT", 1, "vip", 2));
        new GroupManager(config);
        LimitManager limits = DependencyContainer.getInstance().getDependency(LimitManager.class);
        String out = run("join Ann", "vortexgens give Ann normal_generator");
        assertTrue(out.contains("Gave 1 of normal_generator (level 1) to Ann."), out);
        Player ann = Bukkit.getPlayerExact("Ann");
        assertFalse(limits.checkLimit(ann));
        assertTrue(run("as Ann place 30 64 30").contains("Ann placed"));
        assertTrue(limits.checkLimit(ann));
        // Adding the vip group (limit 2) makes checkLimit false again, so the highest group limit
        // applies. With only a staff group that Ann lacks configured, no limit is reported as
        // reached.
        run("lp user Ann parent add vip");
        assertFalse(limits.checkLimit(ann));
        config.setGroups(Map.of("staff", 0));
        new GroupManager(config);
        assertFalse(limits.checkLimit(ann));
        new GroupManager(DependencyContainer.getInstance().getDependency(MainConfig.class));
    }

    @Test
    void chargesThroughProviders() {
        // Eve gets 30 experience points. hasBalance accepts exactly 30 but not 30.5.
        run("join Eve", "xp Eve 30");
        Player eve = Bukkit.getPlayerExact("Eve");
        EconomyManager economy = VortexGensAPI.getEconomyManager();
        EconomyProvider exp = economy.getProvider("EXP");
        assertNull(economy.getProvider("GEMS"));
        assertTrue(exp.hasBalance(eve, BigDecimal.valueOf(30)));
        assertFalse(exp.hasBalance(eve, new BigDecimal("30.5")));
        // An unknown provider such as GEMS makes any cost fail, even when it appears in a list
        // next to a payable EXP cost.
        assertFalse(economy.hasBalance(eve, new EconomyCost("GEMS", BigDecimal.ONE)));
        assertFalse(economy.hasBalance(eve, List.of(new EconomyCost("GEMS", BigDecimal.ONE), new EconomyCost("EXP", BigDecimal.TEN))));
        assertTrue(economy.hasBalance(eve, List.of(new EconomyCost("EXP", BigDecimal.TEN))));
        // Removing 10 leaves 20. A negative amount throws, and removing 50 from 20 bottoms out at
        // 0 rather than going negative.
        exp.removeBalance(eve, BigDecimal.TEN);
        assertEquals(20, eve.getTotalExperience());
        assertThrows(IllegalArgumentException.class, () -> exp.removeBalance(eve, BigDecimal.valueOf(-1)));
        exp.removeBalance(eve, BigDecimal.valueOf(50));
        assertEquals(0, eve.getTotalExperience());
        assertThrows(IllegalArgumentException.class, () -> new MoneyProvider(null));
    }

    @Test
    void parsesCommandLines() {
        run("join Cid");
        String help = "VortexGens commands:";
        // The subcommand is matched case-insensitively, and the two numbers are the amount (2) and
        // then the level (3).
        assertTrue(run("vortexgens GIVE Cid normal_generator 2 3").contains("Gave 2 of normal_generator (level 3) to Cid."));
        // A non-numeric amount, an extra argument, a misspelled subcommand and missing arguments
        // all print the help text and give nothing.
        for (String line : new String[]{"vortexgens give Cid normal_generator two", "vortexgens give Cid normal_generator 1 1 1", "vortexgens relaod", "vortexgens give"}) {
            String out = run(line);
            assertTrue(out.contains(help) && !out.contains("Gave"), line + ": " + out);
        }
        // The virtualentries command is refused when run from the console.
        assertTrue(run("vortexgens virtualentries").contains("This command can only be used by a player."));
    }
}
