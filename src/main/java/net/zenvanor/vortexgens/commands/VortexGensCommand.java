/*
 * Handles the admin command "vortexgens" (aliases gens, vg, vgens), routing each subcommand to one
 * method and each placeholder in the give pattern to a tab completer of the same parameter name.
 * The base command prints usage lines, reload rebuilds plugin state, and virtualentries opens an
 * admin GUI for the calling player. Give checks its inputs in a fixed order, then builds the
 * generator item and puts it in the target's inventory.
 */
package net.zenvanor.vortexgens.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.zenvanor.vortexgens.VortexGens;
import net.zenvanor.vortexgens.api.VortexGensAPI;
import net.zenvanor.vortexgens.api.generator.GeneratorData;
import net.zenvanor.vortexgens.core.command.annotation.BaseCommand;
import net.zenvanor.vortexgens.core.command.annotation.Command;
import net.zenvanor.vortexgens.core.command.annotation.Current;
import net.zenvanor.vortexgens.core.command.annotation.Param;
import net.zenvanor.vortexgens.core.command.annotation.Permission;
import net.zenvanor.vortexgens.core.command.annotation.Sender;
import net.zenvanor.vortexgens.core.command.annotation.SubCommand;
import net.zenvanor.vortexgens.core.command.annotation.TabComplete;
import net.zenvanor.vortexgens.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexgens.core.text.lang.Lang;
import net.zenvanor.vortexgens.generator.GeneratorDataImpl;
import net.zenvanor.vortexgens.gui.VirtualEntryAdminGui;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@Command(value = "vortexgens", aliases = {"gens", "vg", "vgens"})
@Permission(value = "vortexgens.admin", message = "General.No Permission")
public class VortexGensCommand {


    @BaseCommand
    public void base(@Sender CommandSender sender) {
        // Prints the help, reload and give usage lines from the language file, in that order.
        Lang.send(sender, "Command.Help");
        Lang.send(sender, "Command.Reload");
        Lang.send(sender, "Command.Give");
    }

    @SubCommand("reload")
    @Permission("vortexgens.admin")
    public void reload(@Sender CommandSender sender) {
        // The confirmation is sent only after reload() returns.
        VortexGens.getInstance().reload();
        Lang.send(sender, "Generator.Reloaded Successfully");
    }

    @SubCommand("virtualentries")
    @Permission("vortexgens.admin")
    public void virtualEntries(@Sender Player player) {
        // A new GUI bound to the invoking player is built on each call, so no GUI state survives
        // between uses.
        new VirtualEntryAdminGui(player).open();
    }

    // Amount and level default to 1 when omitted, so "give <player> <id>" hands over one level-1
    // generator.
    @SubCommand("give {player} {generator} {amount=1} {level=1}")
    @Permission("vortexgens.admin")
    public void give(@Sender CommandSender sender, @Param("player") Player target, @Param("generator") String generator, @Param("amount") int amount, @Param("level") int level) {

        if (target == null) {
            Lang.send(sender, "Generator.Player Not Found");
            return;
        }

        // A null result means no generator is registered under that identifier.
        GeneratorData generatorData = VortexGensAPI.getGeneratorManager().getGeneratorData(generator);
        if (generatorData == null) {
            Lang.send(sender, "Generator.Not Found");
            return;
        }

        // The first failing check sends its message and returns, so amount 0 with level 0 reports
        // only the invalid amount.
        if (amount <= 0) {
            Lang.send(sender, "Generator.Invalid Amount");
            return;
        }

        if (level <= 0) {
            Lang.send(sender, "Generator.Invalid Level");
            return;
        }

        //Refuse when the target has no empty inventory slot.
        if (target.getInventory().firstEmpty() == -1) {
            Lang.send(sender, "Generator.Inventory Full");
            return;
        }

        // The cast throws ClassCastException if the manager returns another GeneratorData
        // implementation; getItem builds a stack for the given level and amount.
        GeneratorDataImpl generatorDataImpl = (GeneratorDataImpl) generatorData;
        target.getInventory().addItem(generatorDataImpl.getItem(level, amount));

        Lang.send(sender, "Generator.Given Successfully",
                new MiniMessagePlaceholder("player", target.getName()),
                new MiniMessagePlaceholder("generator", generator),
                new MiniMessagePlaceholder("amount", String.valueOf(amount)),
                new MiniMessagePlaceholder("level", String.valueOf(level)));
    }

    @TabComplete(param = "player")
    public List<String> completePlayer(@Current String current) {
        // Case-insensitive prefix match, so a typed "ab" offers an online player named "Abc".
        return Bukkit.getOnlinePlayers().stream()
                .map(OfflinePlayer::getName)
                .filter(name -> name.toLowerCase().startsWith(current.toLowerCase()))
                .collect(Collectors.toList());
    }

    @TabComplete(param = "generator")
    public List<String> completeGenerator(@Current String current) {
        // Same case-insensitive prefix filter over every registered generator identifier, returned
        // in their original case.
        Set<String> generatorDataList = VortexGensAPI.getGeneratorManager().getGeneratorIdentifiers();
        List<String> result = new ArrayList<>();
        for (String identifier : generatorDataList) {
            if (identifier.toLowerCase().startsWith(current.toLowerCase())) {
                result.add(identifier);
            }
        }
        return result;
    }

    @TabComplete(param = "amount")
    public List<String> completeAmount() {
        // Fixed suggestions that ignore the typed text.
        return List.of("1", "2", "3", "4", "5");
    }

    @TabComplete(param = "level")
    public List<String> completeLevel() {
        // Fixed level suggestions; the typed text is not used to filter them.
        return List.of("1", "2", "3", "4", "5", "10");
    }

}
