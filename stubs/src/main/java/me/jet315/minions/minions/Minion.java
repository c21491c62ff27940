// Stand-in for JetsMinions' Minion: only the members this project calls.
package me.jet315.minions.minions;

import org.bukkit.Location;
import org.bukkit.block.Chest;

public class Minion {
    private final Location loc;
    private final Chest attachedChest;

    public Minion(Location loc, Chest attachedChest) {
        this.loc = loc;
        this.attachedChest = attachedChest;
    }

    public Location getLoc() {
        return loc;
    }

    public boolean hasMinionGotAttachedChest() {
        return attachedChest != null;
    }

    public Chest getAttachedChest() {
        return attachedChest;
    }
}
