/*
 * Forwards Bukkit chunk load and unload events to the generator manager, which receives each chunk
 * so that generators in it are loaded or unloaded along with it. The manager is supplied through
 * the constructor.
 */
package net.zenvanor.vortexgens.listeners;

import net.zenvanor.vortexgens.core.vinject.annotation.RegisterListener;
import net.zenvanor.vortexgens.generator.GeneratorManagerImpl;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

@RegisterListener
public class ChunkListener implements Listener {

    private GeneratorManagerImpl generatorManager;

    public ChunkListener(GeneratorManagerImpl generatorManager) {
        this.generatorManager = generatorManager;
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        generatorManager.loadChunk(event.getChunk());
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        generatorManager.unloadChunk(event.getChunk());
    }

}
