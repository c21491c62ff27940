// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();
    public static final Enchantment PROTECTION = of("protection", 4);
    public static final Enchantment SHARPNESS = of("sharpness", 5);
    public static final Enchantment KNOCKBACK = of("knockback", 2);
    public static final Enchantment FIRE_ASPECT = of("fire_aspect", 2);
    public static final Enchantment LOOTING = of("looting", 3);
    public static final Enchantment EFFICIENCY = of("efficiency", 5);
    public static final Enchantment SILK_TOUCH = of("silk_touch", 1);
    public static final Enchantment UNBREAKING = of("unbreaking", 3);
    public static final Enchantment FORTUNE = of("fortune", 3);
    public static final Enchantment POWER = of("power", 5);
    public static final Enchantment INFINITY = of("infinity", 1);
    public static final Enchantment MENDING = of("mending", 1);

    private static Enchantment of(String key, int max) {
        Enchantment e = new Enchantment() {
            @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(key); }
            @Override public int getMaxLevel() { return max; }
        };
        BY_KEY.put(e.getKey(), e);
        return e;
    }

    public abstract int getMaxLevel();

    /**
     * Only the twelve constants declared here are registered, so any other vanilla key gives null
     * in this stub, unlike Paper, whose registry holds every enchantment.
     */
    public static Enchantment getByKey(NamespacedKey key) { return key == null ? null : BY_KEY.get(key); }

    @Deprecated
    public static Enchantment getByName(String name) { return name == null ? null : BY_KEY.get(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT))); }

    @Override
    public String toString() { return "Enchantment[" + getKey() + "]"; }
}
