// Stand-in for Nexo's ItemBuilder: only the members this project calls.
package com.nexomc.nexo.items;

import org.bukkit.inventory.ItemStack;

public class ItemBuilder {
    private final ItemStack item;

    public ItemBuilder(ItemStack item) {
        this.item = item.clone();
    }

    public ItemStack build() {
        return item.clone();
    }
}
