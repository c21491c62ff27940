// Stand-in for Paper's API: only the members this project calls.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
