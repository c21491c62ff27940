/*
 * Handles player actions on generator blocks. Breaking a generator harvests it and leaves the
 * block in place. Placing a generator item creates a generator once the limit and world checks
 * pass. Right-clicking either opens the generator GUI or stacks a matching item onto the
 * generator. Generators are found by block location through the API's generator manager, and stack
 * changes are saved through the injected repository. GUI access goes through canAccess, which
 * fires an event that other plug-ins can answer.
 */
package net.zenvanor.vortexgens.listeners;

import java.util.Collection;
import java.util.List;

import lombok.Setter;

import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vortexgens.api.VortexGensAPI;
import net.zenvanor.vortexgens.api.events.GeneratorAccessEvent;
import net.zenvanor.vortexgens.api.generator.Generator;
import net.zenvanor.vortexgens.api.generator.GeneratorMode;
import net.zenvanor.vortexgens.api.generator.entry.GeneratorEntry;
import net.zenvanor.vortexgens.config.MainConfig;
import net.zenvanor.vortexgens.core.text.AdventureUtils;
import net.zenvanor.vortexgens.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexgens.core.text.lang.Lang;
import net.zenvanor.vortexgens.core.vinject.annotation.RegisterListener;
import net.zenvanor.vortexgens.database.GeneratorEntityRepository;
import net.zenvanor.vortexgens.generator.GeneratorImpl;
import net.zenvanor.vortexgens.hooks.luckperms.LimitManager;
import net.zenvanor.vortexgens.utils.ItemUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

@RegisterListener
public class BlockListener implements Listener {

    @Setter
    @Inject
    private GeneratorEntityRepository generatorEntityRepository;

    @Setter
    @Inject
    private MainConfig mainConfig;


    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        // handleBlockBreak returns the cancel state. A generator block is therefore never actually
        // removed, while other blocks keep whatever cancel state they already had.
        e.setCancelled(handleBlockBreak(e.getBlock(), e.getPlayer(), e.isCancelled()));
    }

    private boolean handleBlockBreak(Block block, Player player, boolean cancelled) {
        GeneratorImpl generatorImpl = (GeneratorImpl) VortexGensAPI.getGeneratorManager().getGeneratorAt(block.getLocation());
        if (generatorImpl == null) return cancelled;

        // Generators in AUTO mode cannot be harvested by hand, so the break is cancelled with no
        // drops.
        if (generatorImpl.getGeneratorData().getGeneratorMode() == GeneratorMode.AUTO) return true;

        if (generatorImpl.isReady()) {

            // generate runs before the natural drops are handled, and its entries are dropped only
            // after those items.
            List<GeneratorEntry> generated = generatorImpl.generate();

            if (generatorImpl.getGeneratorData().breakNaturally()) {
                ItemStack itemInHand = player.getInventory().getItemInMainHand();
                // Drops are computed for the held tool first. If that yields nothing, for example
                // with the wrong tool, the code falls back to the tool-independent drops.
                Collection<ItemStack> drops = block.getDrops(itemInHand);
                if (drops.isEmpty()) {
                    drops = block.getDrops();
                }

                if (!drops.isEmpty()) {
                    // The offset centres the items on the block and places them 1.5 above its
                    // corner, so they appear on top of the generator, which stays where it is.
                    Location dropLocation = block.getLocation().add(0.5, 1.5, 0.5);
                    drops.forEach(itemStack -> {
                        // Each drop is multiplied by the stack size. For example, one cobblestone
                        // from a generator stacked 3 times drops as 3.
                        itemStack.setAmount(itemStack.getAmount() * generatorImpl.getStackSize());
                        block.getWorld().dropItemNaturally(dropLocation, itemStack);
                    });
                }
            }

            generated.forEach(GeneratorEntry::drop);

            // The block and hologram are refreshed after a harvest so they show the generator's
            // new state.
            generatorImpl.updateBlock();
            generatorImpl.updateHologram();
        } else {
            Lang.send(player, "Generator.Not Ready");
        }

        // The break is cancelled for any non-AUTO generator, whether or not it was ready.
        return true;
    }

    /**
     * With HIGH priority and ignoreCancelled, this handler runs after lower-priority handlers and
     * skips placements they already denied, so no generator is created for a blocked placement.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onBlockPlace(BlockPlaceEvent e) {
        String name = ItemUtils.getGeneratorName(e.getItemInHand());
        // Items without a generator name tag are ordinary blocks and are left alone.
        if (name == null || name.isEmpty()) return;

        // An item without a level tag counts as level 1.
        int level = ItemUtils.getGeneratorLevel(e.getItemInHand());

        // LimitManager is only present when LuckPerms is, and without it, or with limits off, no
        // limit applies.
        LimitManager limitManager = DependencyContainer.getInstance().getDependencyOrNull(LimitManager.class);
        if (limitManager != null && mainConfig.getLimitsEnabled()) {
            // A true result means the owned count has reached the limit, so the placement is
            // cancelled before any generator is created.
            if (limitManager.checkLimit(e.getPlayer())) {
                Lang.send(e.getPlayer(), "Generator.Limit Reached");
                e.setCancelled(true);
                return;
            }
        }

        Location placed = e.getBlockPlaced().getLocation();
        if (!mainConfig.allowsGeneratorPlacementInWorld(placed.getWorld())) {
            Lang.send(e.getPlayer(), "Generator.World Not Allowed", new MiniMessagePlaceholder("world", placed.getWorld().getName()));
            e.setCancelled(true);
            return;
        }

        // A fresh location is built from the block's world and whole coordinates, so the generator
        // is keyed only by block position.
        Location blockLoc = new Location(placed.getWorld(), placed.getBlockX(), placed.getBlockY(), placed.getBlockZ());

        Generator generator = VortexGensAPI.getGeneratorManager().createGeneratorAt(name, e.getPlayer().getUniqueId(), blockLoc, level);
        // A null result means creation failed. Cancelling keeps the item in the hand and stops the
        // block from being placed with no generator behind it.
        if (generator == null) {
            e.setCancelled(true);
            AdventureUtils.sendMessage("&cAn error occurred while placing the generator. Please contact an administrator.", e.getPlayer());
            return;
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent e) {
        Player player = e.getPlayer();
        // Bukkit fires the interact event once for each hand. Filtering to the main hand stops the
        // same click from being handled twice.
        if (e.getHand() != EquipmentSlot.HAND) return;
        if (e.getClickedBlock() == null) return;
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        GeneratorImpl generator = (GeneratorImpl) VortexGensAPI.getGeneratorManager().getGeneratorAt(e.getClickedBlock().getLocation());
        if (generator == null) return;

        // Air carries no generator tag, so the name stays null and the click takes the GUI path.
        boolean airInHand = player.getInventory().getItemInMainHand().getType() == Material.AIR;
        String generatorName = airInHand ? null : ItemUtils.getGeneratorName(player.getInventory().getItemInMainHand());
        // Anything other than a matching generator item opens the GUI for whoever may access it.
        if (generatorName == null || generatorName.isEmpty() || !generatorName.equals(generator.getGeneratorData().getKey())) {
            if (canAccess(generator, player)) {
                generator.openGUI(player);
            } else {
                Lang.send(player, "Generator.Not Your Generator");
            }
            return;
        }

        int level = ItemUtils.getGeneratorLevel(player.getInventory().getItemInMainHand());

        // With stacking turned off, a matching generator item is treated like any other click.
        if (!mainConfig.getStackingEnabled()) {
            if (canAccess(generator, player)) {
                generator.openGUI(player);
            } else {
                Lang.send(player, "Generator.Not Your Generator");
            }
            return;
        }

        // Only items of the same level stack. For example, a level 2 item held against a level 3
        // generator is refused.
        if (level != generator.getLevel()) {
            Lang.send(player, "Generator.Stacking Level Mismatch");
            return;
        }

        int maxSize = generator.getMaxStackSize();
        int genSize = generator.getStackSize();
        // For example, with a maximum of 10 and a current stack of 10, the click is refused.
        if (genSize >= maxSize) {
            Lang.send(player, "Generator.Max Stack Size", new MiniMessagePlaceholder("max-stack-size", String.valueOf(maxSize)));
            return;
        }

        // The stack grows by one and is saved before one item is taken from the hand, so the
        // stored size matches what the player gave.
        generator.setStackSize(genSize + 1);
        generatorEntityRepository.save(generator.getGeneratorEntity());
        player.getInventory().getItemInMainHand().setAmount(player.getInventory().getItemInMainHand().getAmount() - 1);
        Lang.send(player, "Generator.Stack Added");

        // Cancelling stops the held generator item from also being placed as a block against the
        // clicked generator.
        e.setCancelled(true);
    }

    /** Fires GeneratorAccessEvent, so other plug-ins can grant or deny access; admins keep it. */
    private boolean canAccess(Generator generator, Player player) {
        GeneratorAccessEvent accessEvent = new GeneratorAccessEvent(generator, player);
        Bukkit.getPluginManager().callEvent(accessEvent);
        // The admin permission grants access even when the event denies it.
        return accessEvent.canAccess() || player.hasPermission("vortexgens.admin");
    }
}
