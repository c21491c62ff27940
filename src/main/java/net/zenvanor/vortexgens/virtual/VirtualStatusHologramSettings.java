/*
 * Holds the status texts for virtual generator holograms; format maps each status to one text, and
 * VirtualGeneratorService uses it only when enabled is true.
 */
package net.zenvanor.vortexgens.virtual;

import lombok.Data;

/**
 *  Status texts shown on the hologram of a virtual generator
 */
@Data
public class VirtualStatusHologramSettings {

    private boolean enabled = false;

    private String emptyStatus = "<gray>Nothing to collect";

    private String hasOutputStatus = "<green>Ready to collect";

    private String fullStatus = "<red>Storage full";

    public String format(VirtualStatus status) {
        return switch (status) {
            case FULL -> fullStatus;
            case HAS_OUTPUT -> hasOutputStatus;
            case IDLE -> emptyStatus;
        };
    }

}
