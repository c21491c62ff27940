/*
 * Holds one virtual entry as configured for a generator level: its amount range, a chance clamped
 * to 0–100, and optional generation-time and display overrides that fall back to the shared
 * definition when null. Lombok generates the getters.
 */
package net.zenvanor.vortexgens.virtual;

import lombok.Getter;

@Getter
public class VirtualLevelEntry {

    private final String entryId;
    private final AmountRange amount;
    private final double chance;
    private final Long generationTimeSeconds;
    private final String generationTimeDisplay;

    public VirtualLevelEntry(String entryId, AmountRange amount, double chance, Long generationTimeSeconds, String generationTimeDisplay) {
        this.entryId = entryId;
        this.amount = amount;
        // Example: 150 becomes 100 and -5 becomes 0.
        this.chance = Math.max(0, Math.min(100, chance));
        this.generationTimeSeconds = generationTimeSeconds;
        this.generationTimeDisplay = generationTimeDisplay;
    }

    public long getEffectiveGenerationTimeSeconds(VirtualEntryDefinition definition) {
        return generationTimeSeconds != null ? generationTimeSeconds : definition.getGenerationTimeSeconds();
    }

    public String getEffectiveGenerationTimeDisplay(VirtualEntryDefinition definition) {
        return generationTimeDisplay != null ? generationTimeDisplay : definition.getGenerationTime();
    }

}
