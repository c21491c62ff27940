// Stand-in for Paper's inventories: live slots, a player's inventory with its held slot, and open views.
package standin;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

/**
 * Slots hold clones kept in memory, and getItem turns an emptied stack into null. addItem first
 * tops up similar stacks and then fills empty slots, capping each stack at 64 or the item's own
 * maximum, and viewers are only players whose open view has this inventory on top.
 */
public class StandInInventory implements Inventory {
    final ItemStack[] items;
    final InventoryHolder holder;
    final String title;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    int storage() { return items.length; }
    @Override public int getSize() { return items.length; }

    @Override
    public ItemStack getItem(int i) {
        if (items[i] != null && items[i].isEmpty()) items[i] = null;
        return items[i];
    }

    @Override public void setItem(int i, ItemStack item) { items[i] = item == null || item.isEmpty() ? null : item.clone(); }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            if (item == null) throw new IllegalArgumentException("Item cannot be null");
            int max = Math.min(64, item.getMaxStackSize());
            for (int s = 0; s < storage() && item.getAmount() > 0; s++) {
                ItemStack cur = getItem(s);
                if (cur == null || !cur.isSimilar(item) || cur.getAmount() >= max) continue;
                int move = Math.min(max - cur.getAmount(), item.getAmount());
                cur.setAmount(cur.getAmount() + move);
                item.setAmount(item.getAmount() - move);
            }
            while (item.getAmount() > 0) {
                int free = firstEmpty();
                if (free < 0) {
                    left.put(i, item);
                    break;
                }
                ItemStack put = item.clone();
                put.setAmount(Math.min(max, item.getAmount()));
                items[free] = put;
                item.setAmount(item.getAmount() - put.getAmount());
            }
        }
        return left;
    }

    @Override
    public ItemStack[] getContents() {
        for (int i = 0; i < items.length; i++) getItem(i);
        return items.clone();
    }

    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), storage()); }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storage(); i++) if (getItem(i) == null) return i;
        return -1;
    }

    @Override public void clear() { Arrays.fill(items, null); }
    @Override public InventoryHolder getHolder() { return holder; }

    @Override
    public List<HumanEntity> getViewers() {
        List<HumanEntity> viewers = new ArrayList<>();
        for (StandInPlayer p : StandIn.server().players) if (p.view.top == this) viewers.add(p);
        return viewers;
    }

    void print(String head) {
        StandIn.out(head);
        for (int i = 0; i < items.length; i++) if (getItem(i) != null) StandIn.out("  " + i + ": " + StandIn.describe(items[i]));
    }

    static final class Player extends StandInInventory implements PlayerInventory {
        int held;

        Player(StandInPlayer owner) {
            super(owner, 41, "Inventory");
        }

        @Override int storage() { return 36; }
        @Override public ItemStack getItemInMainHand() { ItemStack i = getItem(held); return i != null ? i : new ItemStack(Material.AIR, 0); }
        @Override public void setItemInMainHand(ItemStack item) { setItem(held, item); }
        @Override public int getHeldItemSlot() { return held; }

        @Override
        public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            held = slot;
        }

        @Override public HumanEntity getHolder() { return (HumanEntity) holder; }
    }

    static final class View implements InventoryView {
        final StandInInventory top;
        final StandInPlayer player;

        View(StandInInventory top, StandInPlayer player) {
            this.top = top;
            this.player = player;
        }

        @Override public Inventory getTopInventory() { return top; }
        @Override public Inventory getBottomInventory() { return player.inventory; }
        @Override public HumanEntity getPlayer() { return player; }
        @Override public String getTitle() { return top.title; }
        @Override public ItemStack getCursor() { return player.getItemOnCursor(); }


        @Override
        public Inventory getInventory(int raw) {
            return raw < 0 || raw >= top.getSize() + 36 ? null : raw < top.getSize() ? top : player.inventory;
        }

        @Override
        public int convertSlot(int raw) {
            if (raw < top.getSize()) return raw;
            int b = raw - top.getSize();
            return b < 27 ? b + 9 : b - 27;
        }

        @Override
        public ItemStack getItem(int raw) {
            Inventory inv = getInventory(raw);
            return inv == null ? null : inv.getItem(convertSlot(raw));
        }

    }
}
