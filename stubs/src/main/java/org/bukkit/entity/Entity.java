// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    EntityType getType();
    Location getLocation();
    World getWorld();
    UUID getUniqueId();
    boolean teleport(Location location);
    void remove();
    boolean isValid();
    boolean isPersistent();
    void setPersistent(boolean persistent);
}
