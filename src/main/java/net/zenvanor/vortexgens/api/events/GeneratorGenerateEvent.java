/*
 * Announces a generator producing a list of entries, which is exposed with the generator through
 * getters. The event is async whenever it is built off the main thread.
 */
package net.zenvanor.vortexgens.api.events;

import java.util.List;

import lombok.Getter;

import net.zenvanor.vortexgens.api.generator.Generator;
import net.zenvanor.vortexgens.api.generator.entry.GeneratorEntry;

import org.bukkit.Bukkit;

@Getter
public class GeneratorGenerateEvent extends GeneratorEvent {

    private final List<GeneratorEntry> entries;

    public GeneratorGenerateEvent(Generator generator, List<GeneratorEntry> entries) {
        super(generator, !Bukkit.isPrimaryThread());
        this.entries = entries;
    }

}
