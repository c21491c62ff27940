// Stand-in for Nexo's NexoItems: only the members this project calls.
package com.nexomc.nexo.api;

import com.nexomc.nexo.items.ItemBuilder;
import org.bukkit.inventory.ItemStack;
import standin.plugins.ItemsStandIn;

public class NexoItems {
    public static boolean exists(String id) {
        return ItemsStandIn.ids("Nexo").contains(id);
    }

    public static ItemBuilder itemFromId(String id) {
        ItemStack item = ItemsStandIn.item("Nexo", id);
        return item == null ? null : new ItemBuilder(item);
    }
}
