/*
 * A chest menu that is its own inventory holder, so a listener can get from an inventory back to
 * its Gui. Items added through addItem are remembered by slot so handleClick can run their action,
 * while fillBorder and fillEmpty only place copies of an item with no action. Showing a menu that
 * has any auto-updating item starts a once-a-second task that rebuilds those items until close or
 * stopUpdating cancels it.
 */
package net.zenvanor.vortexgens.core.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import net.zenvanor.vortexgens.core.VortexCore;
import net.zenvanor.vortexgens.core.text.AdventureUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/** A chest menu; slot = y * 9 + x. Clicks and drags come in through GuiListener. */
public class Gui implements InventoryHolder {

    private final Inventory inventory;
    /**
     * Slot to item, holding only what addItem placed, so fill items have no click action.
     */
    private final Map<Integer, GuiItem> items = new HashMap<>();
    @Getter
    @Setter
    private Consumer<InventoryClickEvent> onTopClick;
    @Getter
    @Setter
    private Consumer<InventoryDragEvent> onGlobalDrag;
    private BukkitTask updateTask;

    public Gui(String title, int rows) {
        // rows times 9 slots, so rows must be 1 to 6 for a chest inventory.
        this.inventory = Bukkit.createInventory(this, rows * 9, AdventureUtils.toLegacy(AdventureUtils.formatComponent(title)));
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void addItem(GuiItem item) {
        // A later item in the same slot replaces the earlier entry.
        items.put(item.getSlot(), item);
        inventory.setItem(item.getSlot(), item.build());
    }

    public void addItem(ItemStack itemStack, GuiItem.Action action, int x, int y) {
        addItem(new GuiItem(itemStack, action, x, y));
    }

    public void fillBorder(ItemStack itemStack) {
        int rows = inventory.getSize() / 9;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            // For 3 rows, slots 0 to 8 and 18 to 26 form the top and bottom, and slots 9 and 17
            // are the side columns of row 1.
            int x = slot % 9, y = slot / 9;
            if (x == 0 || x == 8 || y == 0 || y == rows - 1) inventory.setItem(slot, itemStack.clone());
        }
    }

    public void fillEmpty(ItemStack itemStack) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack current = inventory.getItem(slot);
            if (current == null || current.getType().isAir()) inventory.setItem(slot, itemStack.clone());
        }
    }

    public void show(Player player) {
        player.openInventory(inventory);
        // One task per menu: a second show reuses it, and it starts only if some item is
        // auto-updating at that moment; first run after 20 ticks, then every 20.
        if (updateTask == null && items.values().stream().anyMatch(GuiItem::isAutoUpdate)) {
            updateTask = Bukkit.getScheduler().runTaskTimer(VortexCore.getPlugin(), this::update, 20L, 20L);
        }
    }

    public void close(Player player) {
        player.closeInventory();
        stopUpdating();
    }

    void update() {
        items.values().stream().filter(GuiItem::isAutoUpdate).forEach(item -> inventory.setItem(item.getSlot(), item.build()));
    }

    void stopUpdating() {
        if (updateTask != null) updateTask.cancel();
        updateTask = null;
    }

    void handleClick(InventoryClickEvent event) {
        if (onTopClick != null) onTopClick.accept(event);
        // Raw slots number the top inventory first, so clicks in the player's own inventory (raw
        // slots from the chest size up) find no item.
        GuiItem item = items.get(event.getRawSlot());
        if (item != null && item.getAction() != null) item.getAction().onClick(event, this, item);
    }
}
