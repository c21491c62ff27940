package net.zenvanor.vortexgens.core.vinject.serializer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zenvanor.vortexgens.core.text.AdventureUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Item stacks as the keys Material, Amount, Name and Lore. */
public class ItemStackSerializer {

    public Map<String, Object> serialize(ItemStack item) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("Material", item.getType().name());
        map.put("Amount", item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) map.put("Name", meta.getDisplayName());
        if (meta != null && meta.hasLore()) map.put("Lore", meta.getLore());
        return map;
    }

    public ItemStack deserialize(Map<String, Object> map) {
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("Material")).toUpperCase(Locale.ROOT)));
        if (map.get("Amount") instanceof Number amount) item.setAmount(amount.intValue());
        if (map.get("Name") != null) AdventureUtils.formatItemName(item, String.valueOf(map.get("Name")));
        if (map.get("Lore") instanceof List<?> lore && !lore.isEmpty()) {
            AdventureUtils.formatItemLore(item, lore.stream().map(String::valueOf).toList());
        }
        return item;
    }
}
