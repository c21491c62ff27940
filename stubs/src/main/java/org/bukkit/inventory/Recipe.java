// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
