// Stand-in for Paper's API: only the members this project calls.
package org.bukkit;

public interface Chunk {
    int getX();
    int getZ();
    World getWorld();
    boolean isLoaded();
}
