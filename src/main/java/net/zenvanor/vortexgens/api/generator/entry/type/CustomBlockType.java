/*
 * Lists the sources a block id can come from, which CustomBlock picks by the id's prefix.
 */
package net.zenvanor.vortexgens.api.generator.entry.type;

enum CustomBlockType {
    BUKKIT,
    ORAXEN,
    NEXO
}
