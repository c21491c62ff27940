// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface BlockState {
    Block getBlock();
    Material getType();
    Location getLocation();
    boolean update();
    boolean update(boolean force);
}
