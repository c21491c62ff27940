// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
