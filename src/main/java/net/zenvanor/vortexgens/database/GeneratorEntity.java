package net.zenvanor.vortexgens.database;

import java.util.UUID;

import lombok.Data;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/** A placed generator as stored in the database. */
@Data
public class GeneratorEntity {

    private Long id;
    private String key;
    private UUID owner;
    private String world;
    private Double x;
    private Double y;
    private Double z;
    private int level = 1;
    private int amount = 1;
    private long virtualLastProcessedAt = System.currentTimeMillis();

    public Location getLocation() {
        return new Location(Bukkit.getWorld(world), x, y, z);
    }

    public void setLocation(Location location) {
        this.world = location.getWorld().getName();
        this.x = location.getX();
        this.y = location.getY();
        this.z = location.getZ();
    }
}
