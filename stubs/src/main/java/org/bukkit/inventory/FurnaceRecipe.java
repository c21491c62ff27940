// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class FurnaceRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack output;
    private final Material source;

    /**
     * Ignores experience and cookingTime; Bukkit keeps them for getExperience, getCookingTime.
     */
    public FurnaceRecipe(NamespacedKey key, ItemStack result, Material source, float experience, int cookingTime) {
        this.key = key;
        this.output = new ItemStack(result);
        this.source = source;
    }

    public ItemStack getInput() { return new ItemStack(source); }
    @Override public ItemStack getResult() { return output.clone(); }
    @Override public NamespacedKey getKey() { return key; }
}
