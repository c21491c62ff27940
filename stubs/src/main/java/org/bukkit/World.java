// Stand-in for Paper's API: only the members this project calls.
package org.bukkit;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World extends RegionAccessor {
    String getName();
    List<Player> getPlayers();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    boolean isChunkLoaded(int x, int z);
    Chunk getChunkAt(int x, int z);
    Item dropItem(Location location, ItemStack item);
    Item dropItemNaturally(Location location, ItemStack item);
}
