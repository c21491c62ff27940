// Stand-in for Paper's player: inventory, cursor, experience, op flag, permissions and messages, in memory.
package standin;

import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.*;

/**
 * Permissions come only from plug-in permission defaults and the op flag, and messages and sounds
 * are printed as tagged console lines.
 */
public class StandInPlayer extends StandInWorld.Ent implements Player {
    final StandInServer server;
    final String name;
    final UUID uuid;
    boolean op;
    final StandInInventory.Player inventory = new StandInInventory.Player(this);
    final StandInInventory crafting = new StandInInventory(this, 5, "Crafting");
    StandInInventory.View view = new StandInInventory.View(crafting, this);
    ItemStack cursor;
    int total, level;
    float exp;

    StandInPlayer(StandInWorld world, String name, boolean op) {
        world.super(EntityType.PLAYER, new Location(world, 0.5, 64, 0.5));
        this.server = world.server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.op = op;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return server.players.contains(this); }
    @Override public boolean isOp() { return op; }
    @Override public boolean isValid() { return isOnline(); }

    @Override
    public boolean hasPermission(String perm) {
        String def = server.permissions.get(perm.toLowerCase());
        if (def == null) return op;
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            // Bukkit also reads forms such as "notoperator" or "!admin" as not-op, but here those
            // fall to the op case.
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n", -1)) StandIn.out("[" + name + "] " + StandIn.strip(line));
    }

    @Override public void sendMessage(Component message) { sendMessage(LegacyComponentSerializer.legacySection().serialize(message)); }
    @Override public PlayerInventory getInventory() { return inventory; }

    @Override
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        view = new StandInInventory.View((StandInInventory) inv, this);
        view.top.print("[" + name + "] opened: " + StandIn.strip(view.top.title));
        return view;
    }

    @Override
    public void closeInventory() {
        if (view.top == crafting) return;
        server.callEvent(new InventoryCloseEvent(view));
        view = new StandInInventory.View(crafting, this);
        if (cursor != null) {
            inventory.addItem(cursor).values().forEach(i -> getWorld().dropItem(getLocation(), i));
            cursor = null;
        }
    }

    @Override public InventoryView getOpenInventory() { return view; }
    @Override public ItemStack getItemOnCursor() { return cursor == null || cursor.isEmpty() ? new ItemStack(Material.AIR, 0) : cursor.clone(); }
    @Override public void setItemOnCursor(ItemStack item) { cursor = item == null || item.isEmpty() ? null : item.clone(); }
    @Override public void playSound(Location l, Sound sound, float volume, float pitch) { StandIn.out("[" + name + "] (sound " + sound + ")"); }
    @Override public int getTotalExperience() { return total; }
    @Override public void setTotalExperience(int exp) { total = Math.max(0, exp); }
    @Override public int getLevel() { return level; }

    private int toNext() { return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2; }

    @Override
    public void giveExp(int amount) {
        total = Math.max(0, total + amount);
        exp += (float) amount / toNext();
        while (exp < 0) {
            float f = exp * toNext();
            if (level > 0) {
                level--;
                exp = 1 + f / toNext();
            } else exp = 0;
        }
        while (exp >= 1) {
            exp = (exp - 1) * toNext();
            level++;
            exp /= toNext();
        }
    }

    @Override public String toString() { return "CraftPlayer{name=" + name + "}"; }
}
