package net.zenvanor.vortexgens.core.text.hologram;

import java.util.ArrayList;
import java.util.List;

import net.zenvanor.vortexgens.core.VortexCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;

/** One text display entity showing the lines joined by new lines. World changes run on the main thread. */
public class Hologram {

    private final String id;
    private final Location location;
    private volatile List<String> lines;
    private TextDisplay entity;

    public Hologram(String id, Location location, List<String> lines) {
        this.id = id;
        this.location = location.clone();
        this.lines = new ArrayList<>(lines);
    }

    public void setLines(List<String> lines) {
        this.lines = new ArrayList<>(lines);
    }

    /** Pushes the lines to the entity; with respawn, a missing entity is spawned again. */
    public void update(boolean respawn) {
        if (!onMainThread(() -> update(respawn))) return;
        if (entity == null || !entity.isValid()) {
            if (respawn) spawn();
            return;
        }
        entity.setText(String.join("\n", lines));
    }

    public void spawn() {
        if (!onMainThread(this::spawn)) return;
        if (entity != null && entity.isValid()) return;
        if (location.getWorld() == null) return;
        entity = location.getWorld().spawn(location, TextDisplay.class, display -> {
            display.setPersistent(false);
            display.setBillboard(Display.Billboard.CENTER);
            display.setText(String.join("\n", lines));
        });
    }

    public void despawn() {
        if (!onMainThread(this::despawn)) return;
        if (entity != null) entity.remove();
        entity = null;
    }

    /** True when already on the main thread; otherwise schedules the task there and returns false. */
    static boolean onMainThread(Runnable task) {
        if (Bukkit.isPrimaryThread()) return true;
        Bukkit.getScheduler().runTask(VortexCore.getPlugin(), task);
        return false;
    }
}
