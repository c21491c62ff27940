/*
 * Handles JetsMinions miner block-break events so that a miner minion breaking a generator block
 * gets that generator's output. The event handler runs handleBlockBreak directly on the main
 * thread or schedules it there, cancelling the event at once for generator blocks when it arrives
 * off-thread. handleBlockBreak cancels breaks of AUTO-mode or not-ready generators, turns item
 * entries to smelted for auto-smelt minions during generation, sends item drops to the minion's
 * attached chest where there is room and drops everything else. isMinionAutoSmelt reads the
 * minion's level setting through reflection on the JetsMinions plugin.
 */
package net.zenvanor.vortexgens.hooks.jetminions;

import java.util.HashMap;
import java.util.List;

import me.jet315.minions.MinionAPI;
import me.jet315.minions.events.MinerBlockBreakEvent;
import me.jet315.minions.manager.MinionManager;
import me.jet315.minions.minions.MinionFileConfiguration;
import me.jet315.minions.minions.types.MinerMinion;

import net.zenvanor.vinject.annotation.DependsOn;
import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vortexgens.VortexGens;
import net.zenvanor.vortexgens.api.generator.GeneratorMode;
import net.zenvanor.vortexgens.api.generator.entry.GeneratorEntry;
import net.zenvanor.vortexgens.api.generator.entry.type.ItemEntry;
import net.zenvanor.vortexgens.core.vinject.annotation.RegisterListener;
import net.zenvanor.vortexgens.generator.GeneratorImpl;
import net.zenvanor.vortexgens.generator.GeneratorManagerImpl;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

@RegisterListener
@DependsOn(MinionAPI.class)
public class JetsMinionsListener implements Listener {

    /**
     * Filled by injection; the public setter at the end of the class can replace it.
     */
    @Inject
    private GeneratorManagerImpl generatorManager;

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onMinionBlockBreak(MinerBlockBreakEvent e) {
        // Only MinerMinion minions are handled; events from other minion types pass through
        // unchanged.
        if ((Object) e.getMinion() instanceof MinerMinion minion) {
            Runnable run = () -> handleBlockBreak(e, e.getBlock(), minion);
            // Generator and world access is done on the main thread. Off-thread events are
            // scheduled to run there instead, so a generator block's break is cancelled at once.
            if (Bukkit.isPrimaryThread()) {
                run.run();
            } else {
                // The scheduled task runs after this event has finished, so its own cancel calls
                // would come too late; generator blocks are therefore cancelled here.
                if (generatorManager.isGenerator(e.getBlock().getLocation())) e.setCancelled(true);
                Bukkit.getScheduler().runTask(VortexGens.getInstance(), run);
            }
        }
    }

    private void handleBlockBreak(MinerBlockBreakEvent e, Block block, MinerMinion minion) {
        GeneratorImpl generatorImpl = (GeneratorImpl) generatorManager.getGeneratorAt(block.getLocation());
        if (generatorImpl == null) {
            return;
        }

        // AUTO-mode generators and generators that are not ready cancel the break and produce
        // nothing.
        if (generatorImpl.getGeneratorData().getGeneratorMode() == GeneratorMode.AUTO) {
            cancelIfPossible(e);
            return;
        }

        if (!generatorImpl.isReady()) {
            cancelIfPossible(e);
            return;
        }

        // A smelting miner has the level's item entries smelt for this break alone.
        boolean smelt = isMinionAutoSmelt(minion);
        if (smelt) setSmelted(generatorImpl, true);
        List<GeneratorEntry> generated = generatorImpl.generate();
        // The smelted flag is reset right after generate, so only this break's output is smelted.
        if (smelt) setSmelted(generatorImpl, false);
        // With an attached chest, each stack goes into it when getSpace reports room for its whole
        // amount and otherwise drops at the minion; item entries are then emptied and removed so
        // the drop below does not give them twice.
        if (minion.getMinion().hasMinionGotAttachedChest()) {
            Inventory minionInventory = minion.getMinion().getAttachedChest().getBlockInventory();
            generated.stream().filter(entry -> entry instanceof ItemEntry).forEach(entry -> {
                ItemEntry itemEntry = (ItemEntry) entry;
                for (ItemStack itemStack : itemEntry.getDroppingItems()) {
                    int space = getSpace(minionInventory, itemStack);
                    if (space >= itemStack.getAmount()) {
                        minionInventory.addItem(itemStack);
                    } else {
                        minion.getMinion().getLoc().getWorld().dropItemNaturally(minion.getMinion().getLoc(), itemStack);
                    }
                }
                itemEntry.getDroppingItems().clear();
            });
            generated.removeIf(entry -> entry instanceof ItemEntry);
        }

        // The remaining entries, or all of them when there is no chest, drop as usual before the
        // block and hologram are refreshed.
        generated.forEach(GeneratorEntry::drop);
        generatorImpl.updateBlock();
        generatorImpl.updateHologram();
    }

    /**
     * Sets the flag on every item entry of the generator's current level.
     */
    private static void setSmelted(GeneratorImpl generator, boolean smelted) {
        for (GeneratorEntry entry : generator.getGeneratorData().getEntries(generator.getLevel())) {
            if (entry instanceof ItemEntry itemEntry) itemEntry.setSmelted(smelted);
        }
    }

    private static void cancelIfPossible(MinerBlockBreakEvent event) {
        if (event != null) {
            event.setCancelled(true);
        }
    }

    /**
     * Returns a full stack size when an empty slot exists or a similar stack can take the whole
     * amount, and 0 otherwise; the caller only compares the result against the amount. Example:
     * with no empty slot, a similar stack of 40 with max 64 cannot take 30 because 70 > 64.
     */
    private int getSpace(Inventory inventory, ItemStack itemStack) {
        if (inventory.firstEmpty() != -1) {
            return itemStack.getMaxStackSize();
        }

        for (ItemStack item : inventory.getContents()) {
            if (item == null) {
                return itemStack.getMaxStackSize();
            } else if (item.isSimilar(itemStack)) {
                if (item.getAmount() + itemStack.getAmount() <= item.getMaxStackSize())
                    return item.getMaxStackSize();
            }
        }

        return 0;
    }

    /**
     * Any failure, such as a missing method or no configuration for the minion's identifier, is
     * printed and treated as not smelting; otherwise the setting at the minion's level counts when
     * it contains "smelt" in any letter case.
     */
    private boolean isMinionAutoSmelt(MinerMinion minion) {
        try {
            // The minion manager and its configurations are only reachable via reflection
            Plugin core = Bukkit.getPluginManager().getPlugin("JetsMinions");
            if (core == null) return false;
            MinionManager minionManager = (MinionManager) core.getClass().getDeclaredMethod("getMinionManager").invoke(core);
            HashMap<String, MinionFileConfiguration> minionFile = (HashMap<String, MinionFileConfiguration>) minionManager.getClass().getDeclaredMethod("getMinionFile").invoke(minionManager);
            MinionFileConfiguration minionFileConfiguration = minionFile.get(minion.getIdentifier());
            String setting = minionFileConfiguration.getSettingAtLevel(minion.getLevel());
            return setting.toLowerCase().contains("smelt");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setGeneratorManager(GeneratorManagerImpl generatorManager) {
        this.generatorManager = generatorManager;
    }
}
