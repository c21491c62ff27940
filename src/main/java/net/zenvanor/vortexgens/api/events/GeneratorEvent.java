/*
 * Base Bukkit event carrying the generator involved; the caller picks sync or async. The
 * subclasses shown declare no handler list of their own, so they share this static one through
 * getHandlerList.
 */
package net.zenvanor.vortexgens.api.events;

import lombok.Getter;

import net.zenvanor.vortexgens.api.generator.Generator;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class GeneratorEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    @Getter
    private final Generator generator;

    public GeneratorEvent(Generator generator, boolean isAsync) {
        super(isAsync);
        this.generator = generator;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}
