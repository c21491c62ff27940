// Stand-in for Oraxen's OraxenBlocks: only the members this project calls.
package io.th0rgal.oraxen.api;

import java.util.Set;
import org.bukkit.Location;
import standin.plugins.ItemsStandIn;

public class OraxenBlocks {
    public static Set<String> getBlockIDs() {
        return ItemsStandIn.ids("Oraxen");
    }

    public static void place(String id, Location location) {
        ItemsStandIn.place("Oraxen", id, location);
    }
}
