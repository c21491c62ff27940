// Stand-in for Nexo's NexoBlocks: only the members this project calls.
package com.nexomc.nexo.api;

import org.bukkit.Location;
import standin.plugins.ItemsStandIn;

public class NexoBlocks {
    public static String[] blockIDs() {
        return ItemsStandIn.ids("Nexo").toArray(new String[0]);
    }

    public static void place(String id, Location location) {
        ItemsStandIn.place("Nexo", id, location);
    }
}
