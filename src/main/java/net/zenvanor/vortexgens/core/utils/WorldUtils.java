package net.zenvanor.vortexgens.core.utils;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;

public final class WorldUtils {

    private WorldUtils() {
    }

    public static boolean isChunkLoadedAtLocation(Location location) {
        World world = location.getWorld();
        return world != null && world.isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    public static boolean isLocationAtChunk(Location location, Chunk chunk) {
        World world = location.getWorld();
        return world != null && world.getName().equals(chunk.getWorld().getName())
                && location.getBlockX() >> 4 == chunk.getX() && location.getBlockZ() >> 4 == chunk.getZ();
    }
}
