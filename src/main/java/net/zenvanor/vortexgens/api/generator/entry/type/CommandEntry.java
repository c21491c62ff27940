/*
 * Runs console commands when its chance roll succeeds. generate rolls against the generator's
 * stack size and builds a fresh command list from the stored templates. In that list %player% is
 * replaced by the nearest player's name. drop sends that list through the console on the main
 * thread. The roll count only decides whether the commands run, not how many times.
 */
package net.zenvanor.vortexgens.api.generator.entry.type;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.zenvanor.vortexgens.api.generator.Generator;
import net.zenvanor.vortexgens.api.generator.GeneratorMode;
import net.zenvanor.vortexgens.api.generator.entry.GeneratorEntry;
import net.zenvanor.vortexgens.core.VortexCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class CommandEntry extends GeneratorEntry {

    private List<String> commands;
    /**
     * Holds the commands prepared by the last generate, while the templates in commands stay
     * unchanged for later rolls.
     */
    private List<String> newCommands;
    private Location location;

    public CommandEntry(GeneratorMode mode, double chance, List<String> commands) {
        super("COMMAND", mode, chance);
        this.commands = commands;
    }

    public List<String> getCommands() {
        return commands;
    }

    @Override
    public GeneratorEntry generate(Generator generator) {
        int rolled = rollChance(generator.getStackSize());
        if (rolled == 0)
            return null;

        location = generator.getLocation();
        List<String> newCommands = new ArrayList<>();

        //Get nearest player
        Player nearestPlayer = getNearestPlayer(location);

        for (String cmd : commands) {
            // A command that needs a player is skipped when nobody is in range, but the other
            // commands still run.
            if (cmd.contains("%player%") && nearestPlayer == null) {
                continue;
            }

            if (nearestPlayer != null) {
                cmd = cmd.replace("%player%", nearestPlayer.getName());
            }

            newCommands.add(cmd);
        }

        this.newCommands = newCommands;

        return this;
    }

    @Override
    public void drop() {
        if (newCommands == null || newCommands.isEmpty())
            return;
        // Dispatching happens on the main thread, so a call from any other thread reschedules this
        // same method there.
        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(VortexCore.getPlugin(), this::drop);
            return;
        }

        for (String cmd : newCommands) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
        }
    }

    @Override
    public void drop(@NotNull Consumer<GeneratorEntry> callback) {
        // Commands are only dispatched through drop()
    }

    /**
     * Returns the closest player in the location's world who is strictly under 10 blocks away, or
     * null. A player at 3 blocks beats one at 7, and one at 12 is ignored. requireNonNull throws
     * if the location has no world.
     */
    private Player getNearestPlayer(Location location) {
        return Objects.requireNonNull(location.getWorld()).getPlayers().stream()
                .filter(player -> player.getLocation().distance(location) < 10)
                .min(Comparator.comparingDouble(player -> player.getLocation().distance(location)))
                .orElse(null);
    }
}
