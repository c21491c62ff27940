// Stand-in for Paper's item meta: name, lore, enchantments, flags, model data and persistent data, in memory.
package standin;

import java.util.*;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.*;

public class StandInItemMeta implements ItemMeta {
    private String name;
    private List<String> lore;
    private Integer model;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Data data = new Data();

    public static ItemMeta norm(ItemMeta meta) { return meta instanceof StandInItemMeta m && m.isEmpty() ? null : meta; }

    public boolean isEmpty() { return name == null && lore == null && model == null && enchants.isEmpty() && flags.isEmpty() && data.values.isEmpty(); }
    @Override public boolean hasDisplayName() { return name != null; }
    @Override public String getDisplayName() { return name == null ? "" : name; }
    @Override public void setDisplayName(String name) { this.name = name == null || name.isEmpty() ? null : name; }
    @Override public boolean hasLore() { return lore != null; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    @Override public boolean hasCustomModelData() { return model != null; }

    @Override
    public int getCustomModelData() {
        if (model == null) throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        return model;
    }

    @Override public void setCustomModelData(Integer data) { model = data; }
    @Override public boolean hasEnchants() { return !enchants.isEmpty(); }
    @Override public Map<Enchantment, Integer> getEnchants() { return Map.copyOf(enchants); }

    @Override
    public boolean addEnchant(Enchantment e, int level, boolean ignoreLevelRestriction) {
        // Bukkit also rejects levels below the enchantment's start level, but only the maximum is
        // checked here.
        if (!ignoreLevelRestriction && level > e.getMaxLevel()) return false;
        return !Objects.equals(enchants.put(e, level), level);
    }

    @Override public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }
    @Override public Set<ItemFlag> getItemFlags() { return Set.copyOf(flags); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta m = (StandInItemMeta) super.clone();
            m.enchants = new LinkedHashMap<>(enchants);
            m.flags = EnumSet.copyOf(flags);
            m.data = new Data();
            m.data.values.putAll(data.values);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && Objects.equals(name, m.name) && Objects.equals(lore, m.lore) && Objects.equals(model, m.model)
                && enchants.equals(m.enchants) && flags.equals(m.flags) && data.values.equals(m.data.values);
    }

    @Override public int hashCode() { return Objects.hash(name, lore, model, enchants, flags, data.values); }

    @Override
    public String toString() { return "META:{name=" + name + ", lore=" + lore + ", model=" + model + ", enchants=" + enchants + ", flags=" + flags + ", data=" + data.values + "}"; }

    static final class Data implements PersistentDataContainer, PersistentDataAdapterContext {
        final Map<NamespacedKey, Object> values = new HashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            values.put(Objects.requireNonNull(key, "key"), type.toPrimitive(Objects.requireNonNull(value, "value"), this));
        }

        @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.getPrimitiveType().isInstance(values.get(key)); }
        @Override public boolean has(NamespacedKey key) { return values.containsKey(key); }

        @Override
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object v = values.get(key);
            if (v == null) return null;
            if (!type.getPrimitiveType().isInstance(v)) throw new IllegalArgumentException("The found tag instance (" + v.getClass().getSimpleName() + ") cannot store " + type.getPrimitiveType().getSimpleName());
            return type.fromPrimitive(type.getPrimitiveType().cast(v), this);
        }

        @Override public PersistentDataContainer newPersistentDataContainer() { return new Data(); }
    }
}
