/*
 * Holds the plugin's main YAML settings, binding each field to a key in config.yml through the Key
 * annotations, with the field initializers acting as defaults. Lombok generates accessors,
 * equality and toString from these fields. Because the class is registered as a reload hook,
 * onReload asks the shared ConfigurationContainer to reload it. allowsGeneratorPlacementInWorld
 * combines the restriction flag and the world list into a per-world placement decision.
 */
package net.zenvanor.vortexgens.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.zenvanor.vinject.annotation.yaml.Comment;
import net.zenvanor.vinject.annotation.yaml.Key;
import net.zenvanor.vinject.annotation.yaml.YamlConfiguration;
import net.zenvanor.vinject.di.ConfigurationContainer;
import net.zenvanor.vortexgens.core.hooks.internal.ReloadHook;
import net.zenvanor.vortexgens.core.vinject.annotation.RegisterReloadHook;
import net.zenvanor.vortexgens.utils.InvalidGeneratorAction;

import org.bukkit.World;

/**
 * The class-level Getter and Setter already cover every field, so the field-level Getter
 * annotations add nothing further.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
@YamlConfiguration(file = "config.yml", autoSave = false)
@RegisterReloadHook
@Comment({
        "###############################################################",
        "#                     VortexGens Config                       #",
        "#                                                             #",
        "#     Need any support? or Want to give any suggestions?      #",
        "#                   Join our Discord server                   #",
        "#               https://chat.gens-support.example             #",
        "#                                                             #",
        "###############################################################",
        ""
})
public class MainConfig implements ReloadHook {

    @Key("Settings.Limits Enabled")
    @Comment("Should the placement limit be enabled?")
    @Getter
    private Boolean limitsEnabled = true;

    @Key("Settings.Invalid Generator Action")
    @Comment({
            "What should the plugin do with invalid generator data?",
            "SKIP: Skips them and does nothing.",
            "REMOVE: Removes them from the database.",
            "WARN: Warns the console about the missing generator data."
    })
    @Getter
    private InvalidGeneratorAction invalidGeneratorAction = InvalidGeneratorAction.SKIP;

    // This is a boxed Boolean, so it can be null; the placement check treats null the same as
    // false.
    @Key("Settings.Restrict To Enabled Worlds")
    @Comment({
            "When true, generator items can only be placed in worlds listed under \"Enabled Worlds\".",
            "When false, generators can be placed in any world (the list is ignored)."
    })
    @Getter
    private Boolean restrictToEnabledWorlds = false;

    // The placement check trims each entry before comparing it, so " world " matches a world named
    // "world"; null entries are skipped, and matching is case-sensitive.
    @Key("Settings.Enabled Worlds")
    @Comment({
            "World names (as in server.properties / folder name) where generators may be placed.",
            "Only used when \"Restrict To Enabled Worlds\" is true. If the list is empty while restrictions are on, placement is denied everywhere."
    })
    @Getter
    private List<String> enabledWorlds = new ArrayList<>();

    @Key("Groups")
    @Comment("Name of the LuckPerms group, and the number of generators the group can place down.")
    @Getter
    private Map<String, Integer> groups = new HashMap<>() {{
        put("default", 10);
    }};

    @Key("Stacking.Enabled")
    @Comment({
            "Should players be able to stack generators?",
            "Only works if the generator type and level are identical.",
            "If turned off, already stacked generators will be set to one, and",
            "players can collect the rest of the generators by picking them up.",
            "In the GUI, shift-click will collect all the generators, and a single click will collect one.",
            "Upgrade cost is calculated as the sum of the generators."
    })
    @Getter
    private Boolean stackingEnabled = false;

    @Key("Stacking.Max Stack Size")
    @Comment({
            "The maximum amount of the generator that can be stacked, Must be greater than 0.",
            "Individual generator max stack sizes override this value."
    })
    @Getter
    private Integer maxStackSize = 64;

    // 43200 seconds is twelve hours.
    @Key("Virtual Generators.Max Offline Seconds")
    @Comment("Maximum seconds a virtual generator can catch up while unloaded/offline.")
    @Getter
    private Long virtualMaxOfflineSeconds = 43200L;

    @Key("Virtual Generators.Max Catchup Cycles")
    @Comment("Maximum generation cycles processed per virtual entry in one catch-up pass.")
    @Getter
    private Long virtualMaxCatchupCycles = 512L;

    // At the standard 20 ticks per second, 20 ticks is about one second.
    @Key("Virtual Generators.Tick Interval")
    @Comment("How often virtual generators are checked, in ticks. Storage work still runs async.")
    @Getter
    private Long virtualTickInterval = 20L;

    @Override
    public void onReload() {
        // Hands the reload to the container singleton by class rather than assigning this
        // instance's fields itself.
        ConfigurationContainer.getInstance().reloadConfig(MainConfig.class);
    }

    /**
     * Whether generator items may be placed in the given world, respecting {@link #restrictToEnabledWorlds} and {@link #enabledWorlds}.
     */
    public boolean allowsGeneratorPlacementInWorld(World world) {
        // A null world is denied before any other check, even when restrictions are off.
        if (world == null) {
            return false;
        }
        // A missing (null) flag counts as unrestricted, so every non-null world is allowed.
        if (restrictToEnabledWorlds == null || !restrictToEnabledWorlds) {
            return true;
        }
        // With restrictions on, a null or empty list denies every world instead of allowing all of
        // them.
        if (enabledWorlds == null || enabledWorlds.isEmpty()) {
            return false;
        }
        String name = world.getName();
        for (String entry : enabledWorlds) {
            // For example, with the list ["world_nether", " spawn "], a world named "spawn" passes
            // on the second entry, but "Spawn" fails because equals is case-sensitive.
            if (entry != null && entry.trim().equals(name)) {
                return true;
            }
        }
        // Reached only when restrictions are on and no entry matched, so placement is refused.
        return false;
    }
}
