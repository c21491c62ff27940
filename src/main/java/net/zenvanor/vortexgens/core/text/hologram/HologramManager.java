package net.zenvanor.vortexgens.core.text.hologram;

public final class HologramManager {

    private HologramManager() {
    }

    public static void createHologram(Hologram hologram) {
        hologram.spawn();
    }

    public static void removeHologram(Hologram hologram) {
        hologram.despawn();
    }
}
