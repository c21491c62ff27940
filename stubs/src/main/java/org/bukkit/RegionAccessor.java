// Stand-in for Paper's API: only the members this project calls.
package org.bukkit;

import java.util.function.Consumer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public interface RegionAccessor {
    Entity spawnEntity(Location location, EntityType type);
    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
}
