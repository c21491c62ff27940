package net.zenvanor.vortexgens.limit;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A LuckPerms group name and how many generators its members may place. */
@Getter
@AllArgsConstructor
public class Group {

    private final String name;
    private final int limit;
}
