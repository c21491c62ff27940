/*
 * Static registry of economy type names, seeded with MONEY and EXP; other types can be added or
 * removed, but the two defaults cannot be removed.
 */
package net.zenvanor.vortexgens.api.economy;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class EconomyType {

    private static final Set<String> TYPES = new HashSet<>();

    static {
        //Only two types are supported by default
        TYPES.add("MONEY");
        TYPES.add("EXP");
    }

    public static boolean isType(String type) {
        return TYPES.contains(type);
    }

    public static Set<String > getTypes() {
        // Returns a read-only view, so later registrations show through it but callers cannot
        // change the set.
        return Collections.unmodifiableSet(TYPES);
    }

    public static void registerType(String type) {
        TYPES.add(type);
    }

    public static void unregisterType(String type) {
        // A null type throws NullPointerException here before the default check.
        if (type.equals("MONEY") || type.equals("EXP")) {
            throw new IllegalArgumentException("Cannot unregister default type!");
        }
        TYPES.remove(type);
    }

}
