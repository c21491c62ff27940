// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.event;

public interface Listener {
}
