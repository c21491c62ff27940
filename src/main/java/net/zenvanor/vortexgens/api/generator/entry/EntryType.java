/*
 * Keeps one global, changeable set of entry type names that other code checks against, seeded with
 * BLOCK, ENTITY, ITEM and COMMAND when the class loads. Names can be added at run time, but
 * removing any of the four built-ins is refused.
 */
package net.zenvanor.vortexgens.api.generator.entry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class EntryType {

    private static final Set<String> TYPES = new HashSet<>();

    static {
        TYPES.add("BLOCK");
        TYPES.add("ENTITY");
        TYPES.add("ITEM");
        TYPES.add("COMMAND");
    }

    public static boolean isType(String type) {
        return TYPES.contains(type);
    }

    public static Set<String> getTypes() {
        return Collections.unmodifiableSet(TYPES);
    }

    public static void registerType(String type) {
        TYPES.add(type);
    }

    public static void unregisterType(String type) {
        // The match is exact and case-sensitive, so "block" is not protected, and a null type
        // throws a NullPointerException here.
        if (type.equals("BLOCK") || type.equals("ENTITY") || type.equals("ITEM") || type.equals("COMMAND")) {
            throw new IllegalArgumentException("Cannot unregister default type!");
        }

        TYPES.remove(type);
    }

}
