// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
