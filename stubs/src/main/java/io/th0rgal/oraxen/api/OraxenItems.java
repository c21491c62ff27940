// Stand-in for Oraxen's OraxenItems: only the members this project calls.
package io.th0rgal.oraxen.api;

import io.th0rgal.oraxen.items.ItemBuilder;
import org.bukkit.inventory.ItemStack;
import standin.plugins.ItemsStandIn;

public class OraxenItems {
    public static ItemBuilder getItemById(String id) {
        ItemStack item = ItemsStandIn.item("Oraxen", id);
        return item == null ? null : new ItemBuilder(item);
    }
}
