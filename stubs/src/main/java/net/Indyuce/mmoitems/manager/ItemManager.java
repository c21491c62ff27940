// Stand-in for MMOItems' ItemManager: only the members this project calls.
package net.Indyuce.mmoitems.manager;

import net.Indyuce.mmoitems.api.Type;
import org.bukkit.inventory.ItemStack;
import standin.plugins.ItemsStandIn;

public class ItemManager {
    public ItemStack getItem(Type type, String id) {
        return ItemsStandIn.item("MMOItems", type.getId() + "." + id);
    }
}
