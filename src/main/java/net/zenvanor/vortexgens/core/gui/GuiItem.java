package net.zenvanor.vortexgens.core.gui;

import java.util.List;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import net.zenvanor.vortexgens.core.text.AdventureUtils;
import net.zenvanor.vortexgens.core.text.MiniMessagePlaceholder;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/** A slot of a Gui: a fixed item or a builder run on every build, with a click action. */
@Getter
public class GuiItem {

    @FunctionalInterface
    public interface Action {
        void onClick(InventoryClickEvent event, Gui holder, GuiItem item);
    }

    private final ItemStack itemStack;
    private final Consumer<Builder> builder;
    private final Action action;
    private final int x;
    private final int y;
    @Setter
    private boolean autoUpdate;

    public GuiItem(ItemStack itemStack, Action action, int x, int y) {
        this(itemStack, null, action, x, y);
    }

    public GuiItem(Consumer<Builder> builder, Action action, int x, int y) {
        this(null, builder, action, x, y);
    }

    private GuiItem(ItemStack itemStack, Consumer<Builder> builder, Action action, int x, int y) {
        this.itemStack = itemStack;
        this.builder = builder;
        this.action = action;
        this.x = x;
        this.y = y;
    }

    public int getSlot() {
        return y * 9 + x;
    }

    public ItemStack build() {
        if (builder == null) return itemStack;
        Builder b = new Builder();
        builder.accept(b);
        return b.itemStack;
    }

    public static class Builder {
        private ItemStack itemStack;

        public void setItemStack(ItemStack itemStack) {
            this.itemStack = itemStack.clone();
        }

        public void setDisplayName(String name, MiniMessagePlaceholder... placeholders) {
            AdventureUtils.formatItemName(itemStack, name, placeholders);
        }

        public void setLore(List<String> lore, MiniMessagePlaceholder... placeholders) {
            AdventureUtils.formatItemLore(itemStack, lore, placeholders);
        }
    }
}
