// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.block;

public interface TileState extends BlockState {
}
