/*
 * Lets a player browse, create, edit and delete virtual entry definitions through chest GUIs,
 * writing each change to admin.yml in the virtual entries directory. The list view shows entries
 * sorted by id; left-click opens the editor and right-click deletes. Every edit changes the
 * definition, saves it, reloads the config and reopens the editor with the freshly loaded
 * definition. Text values are taken by closing the inventory and capturing the player's next chat
 * message through ChatInputHandler, whose callback is passed back to the main thread before it
 * runs.
 */
package net.zenvanor.vortexgens.gui;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.zenvanor.vortexgens.VortexGens;
import net.zenvanor.vortexgens.config.ConfigManager;
import net.zenvanor.vortexgens.core.gui.Gui;
import net.zenvanor.vortexgens.core.text.AdventureUtils;
import net.zenvanor.vortexgens.virtual.VirtualCollectMode;
import net.zenvanor.vortexgens.virtual.VirtualEntryDefinition;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;

public class VirtualEntryAdminGui {

    /**
     * Saves and removals touch only this file, so a right-clicked entry defined in another file in
     * the directory is still listed after reload.
     */
    private static final String ADMIN_FILE = "admin.yml";

    private final Player player;

    public VirtualEntryAdminGui(Player player) {
        this.player = player;
    }

    public void open() {
        Gui gui = new Gui("Virtual Entry Editor", 6);
        gui.fillBorder(named(Material.BLACK_STAINED_GLASS_PANE, " "));

        List<VirtualEntryDefinition> entries = new ArrayList<>(ConfigManager.getVirtualEntries().values());
        entries.sort(Comparator.comparing(VirtualEntryDefinition::getId));

        // Slot 10 is row 1, column 1 of the 9-column grid, just inside the border.
        int slot = 10;
        for (VirtualEntryDefinition entry : entries) {
            // With the row skipping below, slots 10–16, 19–25, 28–34 and 37–43 are used, so at
            // most 28 entries are shown and the rest are left out.
            if (slot >= 44) {
                break;
            }
            ItemStack item = entry.getDisplayItem().clone();
            AdventureUtils.formatItemLore(item, List.of(
                    "<gray>Id: <white>" + entry.getId(),
                    "<gray>Mode: <white>" + entry.getCollectMode().name(),
                    "<gray>Generation: <white>" + entry.getGenerationTime(),
                    "<gray>Max Stored: <white>" + entry.getMaxStored(),
                    "",
                    "<yellow>Left-click to edit.",
                    "<red>Right-click to remove from admin.yml."
            ));
            // The slot index is split into column and row; slot 19 gives x 1, y 2.
            int x = slot % 9;
            int y = slot / 9;
            gui.addItem(item, (event, holder, guiItem) -> {
                event.setCancelled(true);
                if (event.isRightClick()) {
                    remove(entry.getId());
                    // Reload after changing the file so that open lists the current entries.
                    ConfigManager.reload();
                    open();
                } else {
                    openEdit(entry);
                }
            }, x, y);
            slot++;
            // Reaching column 8, the right border, jumps two slots to column 1 of the next row: 17
            // becomes 19.
            if (slot % 9 == 8) {
                slot += 2;
            }
        }

        gui.addItem(named(Material.NETHER_STAR, "<green>Create From Cursor"), (event, holder, item) -> {
            event.setCancelled(true);
            ItemStack cursor = player.getItemOnCursor();
            // The stack read at click time is the one the callback clones once the id has been
            // typed.
            if (cursor == null || cursor.getType().isAir()) {
                AdventureUtils.sendMessage("<red>Put an item on your cursor first.", player);
                return;
            }
            prompt("<yellow>Entry id:", id -> {
                String normalized = normalizeId(id);
                // Normalisation only yields an empty id for blank input; "My Ore!" becomes
                // "my_ore_".
                if (normalized.isEmpty()) {
                    open();
                    return;
                }

                VirtualEntryDefinition entry = new VirtualEntryDefinition();
                entry.setId(normalized);
                ItemStack itemStack = cursor.clone();
                // The amount is forced to 1 so the stored items are single units.
                itemStack.setAmount(1);
                entry.setDisplayItem(itemStack);
                entry.setGeneratedItem(itemStack.clone());
                save(entry);
                ConfigManager.reload();
                // If the reload does not yield this id, openEdit gets null and falls back to the
                // list view.
                openEdit(ConfigManager.getVirtualEntry(normalized));
            });
        }, 4, 5);

        gui.show(player);
    }

    private void openEdit(VirtualEntryDefinition entry) {
        if (entry == null) {
            open();
            return;
        }

        Gui gui = new Gui("Edit " + entry.getId(), 6);
        gui.fillBorder(named(Material.BLACK_STAINED_GLASS_PANE, " "));

        gui.addItem(named(Material.CLOCK, "<gold>Generation Time"), (event, holder, item) -> {
            event.setCancelled(true);
            prompt("<yellow>Generation time, e.g. 1d 1h 1m 1s:", value -> {
                // The typed text is stored as given, without parsing.
                entry.setGenerationTime(value);
                save(entry);
                ConfigManager.reload();
                openEdit(ConfigManager.getVirtualEntry(entry.getId()));
            });
        }, 1, 1);

        gui.addItem(named(Material.HOPPER, "<gold>Max Stored"), (event, holder, item) -> {
            event.setCancelled(true);
            prompt("<yellow>Max stored amount:", value -> {
                try {
                    // Text that is not an integer throws here; nothing is saved and the editor
                    // reopens unchanged.
                    entry.setMaxStored(new BigInteger(value.trim()));
                    save(entry);
                    ConfigManager.reload();
                } catch (Exception ignored) {
                }
                openEdit(ConfigManager.getVirtualEntry(entry.getId()));
            });
        }, 2, 1);

        gui.addItem(named(Material.COMPARATOR, "<gold>Collect Mode: " + entry.getCollectMode().name()), (event, holder, item) -> {
            event.setCancelled(true);
            entry.setCollectMode(entry.getCollectMode() == VirtualCollectMode.ITEM
                    ? VirtualCollectMode.COMMAND
                    : VirtualCollectMode.ITEM);
            save(entry);
            ConfigManager.reload();
            openEdit(ConfigManager.getVirtualEntry(entry.getId()));
        }, 3, 1);

        gui.addItem(named(Material.ITEM_FRAME, "<gold>Set Display Item"), (event, holder, item) -> {
            event.setCancelled(true);
            ItemStack cursor = player.getItemOnCursor();
            // With an empty cursor nothing is saved and the editor is simply redrawn.
            if (cursor != null && !cursor.getType().isAir()) {
                ItemStack clone = cursor.clone();
                clone.setAmount(1);
                entry.setDisplayItem(clone);
                save(entry);
                ConfigManager.reload();
            }
            openEdit(ConfigManager.getVirtualEntry(entry.getId()));
        }, 4, 1);

        gui.addItem(named(Material.CHEST, "<gold>Set Generated Item"), (event, holder, item) -> {
            event.setCancelled(true);
            ItemStack cursor = player.getItemOnCursor();
            if (cursor != null && !cursor.getType().isAir()) {
                ItemStack clone = cursor.clone();
                clone.setAmount(1);
                entry.setGeneratedItem(clone);
                // Setting a generated item also switches the mode to ITEM, just as setting
                // commands switches it to COMMAND.
                entry.setCollectMode(VirtualCollectMode.ITEM);
                save(entry);
                ConfigManager.reload();
            }
            openEdit(ConfigManager.getVirtualEntry(entry.getId()));
        }, 5, 1);

        gui.addItem(named(Material.COMMAND_BLOCK, "<gold>Commands"), (event, holder, item) -> {
            event.setCancelled(true);
            prompt("<yellow>Commands separated by |, use <amount>:", value -> {
                // Splits on a literal pipe, trims, and drops blanks; "give a | | say b" gives two
                // commands, "give a" and "say b".
                List<String> commands = List.of(value.split("\\|")).stream()
                        .map(String::trim)
                        .filter(command -> !command.isEmpty())
                        .toList();
                entry.setCommands(commands);
                entry.setCollectMode(VirtualCollectMode.COMMAND);
                save(entry);
                ConfigManager.reload();
                openEdit(ConfigManager.getVirtualEntry(entry.getId()));
            });
        }, 6, 1);

        gui.addItem(named(Material.ARROW, "<yellow>Back"), (event, holder, item) -> {
            event.setCancelled(true);
            open();
        }, 4, 5);

        gui.show(player);
    }

    private void save(VirtualEntryDefinition entry) {
        File file = new File(ConfigManager.getVirtualEntriesDirectory(), ADMIN_FILE);
        // The file is reloaded on every save and only this entry's keys are replaced, so other
        // entries in it are kept.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        String path = "Entries." + entry.getId() + ".";
        config.set(path + "Collect Mode", entry.getCollectMode().name());
        config.set(path + "Generation Time", entry.getGenerationTime());
        // The BigInteger is written as text.
        config.set(path + "Max Stored", entry.getMaxStored().toString());
        config.set(path + "Display Item", ConfigManager.serializeItem(entry.getDisplayItem()));
        // With no generated item the key is not written, so any value already in the file for this
        // entry stays.
        if (entry.getGeneratedItem() != null) {
            config.set(path + "Generated Item", ConfigManager.serializeItem(entry.getGeneratedItem()));
        }
        config.set(path + "Commands", entry.getCommands());
        try {
            config.save(file);
        } catch (IOException ex) {
            VortexGens.getInstance().getLogger().warning("Failed to save virtual entry " + entry.getId() + ": " + ex.getMessage());
        }
    }

    private void remove(String id) {
        File file = new File(ConfigManager.getVirtualEntriesDirectory(), ADMIN_FILE);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Setting the section path to null drops the whole entry.
        config.set("Entries." + id, null);
        try {
            config.save(file);
        } catch (IOException ex) {
            VortexGens.getInstance().getLogger().warning("Failed to remove virtual entry " + id + ": " + ex.getMessage());
        }
    }

    private void prompt(String message, Consumer<String> consumer) {
        // The inventory is closed so the player can type into chat.
        player.closeInventory();
        AdventureUtils.sendMessage(message, player);
        // Chat events arrive on an async thread; runTask brings the callback back to the main
        // thread before it touches the GUI or config.
        ChatInputHandler.awaitInput(player, input -> Bukkit.getScheduler().runTask(VortexGens.getInstance(), () -> consumer.accept(input)));
    }

    private static String normalizeId(String input) {
        return input == null ? "" : input.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "_");
    }

    private static ItemStack named(Material material, String name) {
        ItemStack item = new ItemStack(material);
        AdventureUtils.formatItemName(item, name);
        return item;
    }

    public static final class ChatInputHandler implements Listener {
        /**
         * Holds at most one pending prompt per player UUID.
         */
        private static final Map<UUID, ChatInputHandler> ACTIVE = new ConcurrentHashMap<>();
        private final Player player;
        private final Consumer<String> callback;

        private ChatInputHandler(Player player, Consumer<String> callback) {
            this.player = player;
            this.callback = callback;
        }

        public static void awaitInput(Player player, Consumer<String> callback) {
            // A new prompt replaces a pending one and unregisters its listener, so the earlier
            // callback never fires.
            ChatInputHandler old = ACTIVE.remove(player.getUniqueId());
            if (old != null) {
                HandlerList.unregisterAll(old);
            }
            ChatInputHandler handler = new ChatInputHandler(player, callback);
            ACTIVE.put(player.getUniqueId(), handler);
            Bukkit.getPluginManager().registerEvents(handler, VortexGens.getInstance());
        }

        /**
         * LOWEST priority runs before other priorities, and cancelling stops the message from
         * being broadcast to chat.
         */
        @EventHandler(priority = EventPriority.LOWEST)
        public void onChat(AsyncPlayerChatEvent event) {
            // Each handler is a listener that receives every player's chat, so messages from
            // others are ignored.
            if (!event.getPlayer().getUniqueId().equals(player.getUniqueId())) {
                return;
            }
            event.setCancelled(true);
            // The handler unregisters itself and leaves the map, so it consumes exactly one
            // message.
            HandlerList.unregisterAll(this);
            ACTIVE.remove(player.getUniqueId());
            callback.accept(event.getMessage().trim());
        }
    }
}
