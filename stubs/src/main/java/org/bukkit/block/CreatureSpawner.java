// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.block;


public interface CreatureSpawner extends TileState {
    void setMaxNearbyEntities(int maxNearbyEntities);
}
