package net.zenvanor.vortexgens.virtual;

/**
 * Status of a virtual generator's stored output
 */
public enum VirtualStatus {
    /**
     * IDLE also covers the case where some entries are partly filled but the total is zero.
     */
    IDLE,
    HAS_OUTPUT,
    FULL
}
