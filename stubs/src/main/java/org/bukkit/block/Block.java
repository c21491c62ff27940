// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.block;

import java.util.Collection;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();
    void setType(Material type);
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    World getWorld();
    BlockState getState();
    Collection<ItemStack> getDrops();
    Collection<ItemStack> getDrops(ItemStack tool);
}
