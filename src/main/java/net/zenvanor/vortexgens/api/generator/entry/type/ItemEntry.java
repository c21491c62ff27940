/*
 * Drops item stacks at a generator, either as they are or as their furnace-smelted results.
 * generate rolls against the generator's stack size, multiplies each template item's amount by the
 * roll and queues the copies in droppingItems. It also sets the drop point above the generator
 * block. drop hands the queued stacks to the world on the main thread and empties the queue. Smelt
 * results come from a scan of the server's furnace recipes and are cached per input material for
 * every instance.
 */
package net.zenvanor.vortexgens.api.generator.entry.type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import net.zenvanor.vortexgens.api.generator.Generator;
import net.zenvanor.vortexgens.api.generator.GeneratorMode;
import net.zenvanor.vortexgens.api.generator.entry.GeneratorEntry;
import net.zenvanor.vortexgens.core.VortexCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.jetbrains.annotations.NotNull;

public class ItemEntry extends GeneratorEntry {

    @Getter
    private final Collection<ItemStack> items;
    private Location location;
    @Getter
    @Setter
    private boolean smelted = false;
    /**
     * Static, so all ItemEntry objects share it. It maps an input material to a template result
     * whose amount is replaced each time it is used.
     */
    private static final Map<Material, ItemStack> smeltCache = new HashMap<>();

    /**
     * generate fills this queue and drop empties it. Repeated generate calls without a drop pile
     * up here, except when smelting, which replaces the contents.
     */
    @Getter
    private final Collection<ItemStack> droppingItems = new ArrayList<>();


    public ItemEntry(GeneratorMode mode, double chance, ItemStack item) {
        super("ITEM", mode, chance);
        items = Collections.singleton(item);
    }

    /**
     * This constructor uses NORMAL mode and sets the drop point one block above the given
     * location.
     */
    public ItemEntry(Collection<ItemStack> items, Location location, int chance) {
        super("ITEM", chance);
        this.location = new Location(location.getWorld(), location.getX(), (location.getY() + 1), location.getZ());
        this.items = items;
    }

    @Override
    public GeneratorEntry generate(Generator generator) {
        int rolled = rollChance(generator.getStackSize());
        if (rolled == 0)
            return null;

        if (smelted) {
            smelt(rolled);
        } else {
            for (ItemStack item : items) {
                ItemStack clonedItem = item.clone();
                // A template of 2 with a roll of 4 gives one stack of 8.
                clonedItem.setAmount(clonedItem.getAmount() * rolled);
                droppingItems.add(clonedItem);
            }
        }

        // The 0.5 offsets centre the drop on the block horizontally, and 1.5 lifts it above the
        // block.
        this.location = generator.getLocation().add(0.5, 1.5, 0.5);

        return this;
    }

    @Override
    public void drop() {
        if (droppingItems.isEmpty())
            return;

        if (!Bukkit.isPrimaryThread()) {
            Bukkit.getScheduler().runTask(VortexCore.getPlugin(), () -> this.drop());
            return;
        }

        try {
            for (ItemStack item : droppingItems) {
                location.getWorld().dropItem(location, item);
            }
        } finally {
            // The queue is cleared even if a drop throws, so the same stacks are not dropped
            // twice.
            droppingItems.clear();
        }
    }

    @Override
    public void drop(@NotNull Consumer<GeneratorEntry> callback) {
        this.drop();
        callback.accept(this);
    }

    public void smelt(int rolled) {
        ArrayList<ItemStack> smeltedItems = new ArrayList<>();

        items.forEach(item -> {
            ItemStack clonedItem = item.clone();
            clonedItem.setAmount(rolled);

            // A cache hit skips the recipe scan and scales the cached result by the template
            // amount times the roll.
            if (smeltCache.containsKey(clonedItem.getType())) {
                ItemStack toAdd = smeltCache.get(clonedItem.getType()).clone();
                toAdd.setAmount(item.getAmount() * rolled);
                smeltedItems.add(toAdd);
                return;
            }

            Iterator<Recipe> recipes = Bukkit.recipeIterator();
            while (recipes.hasNext()) {
                Recipe recipe = recipes.next();
                if (recipe instanceof FurnaceRecipe furnaceRecipe) {
                    // Every matching furnace recipe adds a stack, so an input with several recipes
                    // gives several stacks and the cache keeps the last one. An item with no
                    // recipe adds nothing, so it is not dropped while smelting.
                    if (furnaceRecipe.getInput().getType() == item.getType()) {
                        ItemStack smeltedItem = furnaceRecipe.getResult();
                        smeltedItem.setAmount(item.getAmount() * rolled);
                        smeltedItems.add(smeltedItem);

                        ItemStack smeltedItemClone = smeltedItem.clone();
                        smeltCache.put(clonedItem.getType(), smeltedItemClone);
                    }
                }
            }
        });

        droppingItems.clear();
        droppingItems.addAll(smeltedItems);
    }

}
