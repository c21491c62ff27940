package net.zenvanor.vortexgens.core.hooks.internal;

public interface ReloadHook {
    void onReload();
}
