// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();
    Inventory getBottomInventory();
    HumanEntity getPlayer();
    String getTitle();
    ItemStack getCursor();
    ItemStack getItem(int slot);
    Inventory getInventory(int rawSlot);
    int convertSlot(int slot);
}
