/*
 * The two ways a virtual entry can be collected; entries default to ITEM.
 */
package net.zenvanor.vortexgens.virtual;

public enum VirtualCollectMode {
    ITEM,
    COMMAND
}
