// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandInItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount);
        if (stack.meta != null) meta = stack.meta.clone();
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean isEmpty() { return type.isAir() || amount <= 0; }
    public ItemMeta getItemMeta() { return meta != null ? meta.clone() : type.isAir() ? null : new StandInItemMeta(); }
    public boolean hasItemMeta() { return StandInItemMeta.norm(meta) != null; }
    public Map<Enchantment, Integer> getEnchantments() { return meta == null ? Map.of() : meta.getEnchants(); }

    /**
     * Always stores a clone and returns true in this stub; Bukkit returns false and leaves the
     * stack unchanged when the meta does not apply to its material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean isSimilar(ItemStack stack) {
        return stack != null && (stack == this || type == stack.type && Objects.equals(StandInItemMeta.norm(meta), StandInItemMeta.norm(stack.meta)));
    }

    @Override
    public boolean equals(Object obj) { return obj instanceof ItemStack s && amount == s.amount && isSimilar(s); }

    @Override
    public int hashCode() { return (31 * (31 + type.hashCode()) + amount) * 31 + Objects.hashCode(StandInItemMeta.norm(meta)); }

    @Override
    public ItemStack clone() { return new ItemStack(this); }

    @Override
    public String toString() { return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}"; }
}
