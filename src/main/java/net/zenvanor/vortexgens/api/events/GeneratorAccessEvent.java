/*
 * Fired to decide whether a player may use a generator. Access starts as true only for the owner,
 * matched by UUID, and listeners can change it with setCanAccess.
 */
package net.zenvanor.vortexgens.api.events;

import lombok.Getter;
import lombok.Setter;

import net.zenvanor.vortexgens.api.generator.Generator;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class GeneratorAccessEvent extends GeneratorEvent {

    @Getter
    private final Player player;
    @Setter
    private boolean canAccess;

    public GeneratorAccessEvent(Generator generator, Player player) {
        // Marked async when created off the server's main thread, as Bukkit requires for events
        // fired there.
        super(generator, !Bukkit.isPrimaryThread());
        this.player = player;
        this.canAccess = generator.getOwner().equals(player.getUniqueId());
    }

    public boolean canAccess() {
        return canAccess;
    }


}
