/*
 * Static shortcut to the current VortexPlugin instance, set in onLoad.
 */
package net.zenvanor.vortexgens.core;

public final class VortexCore {

    private VortexCore() {
    }

    public static VortexPlugin getPlugin() {
        return VortexPlugin.getInstance();
    }
}
