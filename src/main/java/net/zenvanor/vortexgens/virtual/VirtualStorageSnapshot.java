/*
 * Read-only status summary built by VirtualGeneratorService.snapshot for hologram placeholders.
 */
package net.zenvanor.vortexgens.virtual;

import java.math.BigInteger;

public record VirtualStorageSnapshot(VirtualStatus status, BigInteger storedTotal, int entryCount, int fullEntryCount,
                                     String nextEntry, long nextGenerationSeconds) {
}
