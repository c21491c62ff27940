/*
 * Builds a paged chest menu of a generator's virtual storage entries for its current level and
 * lets the player collect each entry's stored amount by clicking it. open() rebuilds the whole
 * menu from current state and is called again after every page change and collection, so page is
 * the only mutable field kept between renders. A click reaches collect(), which reads the stored
 * amount from the service and then either hands out as many items as the player's inventory can
 * hold or removes everything and runs the entry's console commands. Lore lines are templates whose
 * placeholders are filled by replacePlaceholders.
 */
package net.zenvanor.vortexgens.gui;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vortexgens.VortexGens;
import net.zenvanor.vortexgens.config.ConfigManager;
import net.zenvanor.vortexgens.core.gui.Gui;
import net.zenvanor.vortexgens.core.gui.GuiItem;
import net.zenvanor.vortexgens.core.text.AdventureUtils;
import net.zenvanor.vortexgens.database.VirtualGeneratorStorageEntity;
import net.zenvanor.vortexgens.generator.GeneratorImpl;
import net.zenvanor.vortexgens.virtual.TimeParser;
import net.zenvanor.vortexgens.virtual.VirtualCollectMode;
import net.zenvanor.vortexgens.virtual.VirtualEntryDefinition;
import net.zenvanor.vortexgens.virtual.VirtualGeneratorService;
import net.zenvanor.vortexgens.virtual.VirtualLevelEntry;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VirtualStorageGui {

    private final Player player;
    private final GeneratorImpl generator;
    private final VirtualGeneratorService service;
    /**
     * Zero-based page index; open() clamps it into range, so a value left over after the entry
     * count shrinks still shows a valid page.
     */
    private int page = 0;

    public VirtualStorageGui(Player player, GeneratorImpl generator) {
        this.player = player;
        this.generator = generator;
        this.service = DependencyContainer.getInstance().getDependency(VirtualGeneratorService.class);
    }

    public void open() {
        // Entries without a config definition are dropped before paging, so page counts and slot
        // positions cover only displayable entries.
        List<VirtualLevelEntry> entries = generator.getGeneratorData().getVirtualEntries(generator.getLevel()).stream()
                .filter(entry -> ConfigManager.getVirtualEntry(entry.getEntryId()) != null)
                .toList();
        int rows = 6;
        // 28 slots is the 7x4 inner area of a six-row menu with a border; the bottom border row
        // holds the navigation and close buttons.
        int perPage = 28;
        // Example: 30 entries give ceil(30/28) = 2 pages, while zero entries still give one page
        // so the title reads 1/1.
        int maxPages = Math.max(1, (int) Math.ceil((double) entries.size() / perPage));
        page = Math.max(0, Math.min(page, maxPages - 1));

        Gui gui = new Gui("Virtual Storage " + (page + 1) + "/" + maxPages, rows);
        // Every top-inventory click and every drag is cancelled so display items and border panes
        // cannot be taken out.
        gui.setOnTopClick(event -> event.setCancelled(true));
        gui.setOnGlobalDrag(event -> event.setCancelled(true));
        gui.fillBorder(named(Material.GRAY_STAINED_GLASS_PANE, " "));

        int start = page * perPage;
        int end = Math.min(start + perPage, entries.size());
        for (int i = start; i < end; i++) {
            VirtualLevelEntry levelEntry = entries.get(i);
            VirtualEntryDefinition definition = ConfigManager.getVirtualEntry(levelEntry.getEntryId());
            if (definition == null) {
                continue;
            }

            // Fill the 7x4 inner area inside the border
            int index = i - start;
            // Example: index 9 maps to x = 9 % 7 + 1 = 3 and y = 9 / 7 + 1 = 2; the +1 offsets
            // step past the border column and row.
            int x = (index % 7) + 1;
            int y = (index / 7) + 1;
            ItemStack display = createDisplay(levelEntry, definition);
            gui.addItem(new GuiItem(display, (event, holder, item) -> collect(levelEntry, definition), x, y));
        }

        if (page > 0) {
            gui.addItem(named(Material.ARROW, "<yellow>Previous Page"), (event, holder, item) -> {
                event.setCancelled(true);
                // The page changes before open() builds and shows a fresh menu; open() re-clamps
                // it if the entry list changed meanwhile.
                page--;
                open();
            }, 3, 5);
        }
        if ((page + 1) < maxPages) {
            gui.addItem(named(Material.ARROW, "<yellow>Next Page"), (event, holder, item) -> {
                event.setCancelled(true);
                page++;
                open();
            }, 5, 5);
        }
        gui.addItem(named(Material.BARRIER, "<red>Close"), (event, holder, item) -> {
            event.setCancelled(true);
            player.closeInventory();
        }, 4, 5);
        gui.show(player);
    }

    private ItemStack createDisplay(VirtualLevelEntry levelEntry, VirtualEntryDefinition definition) {
        // The stored amount is read fresh from the service on every render, so reopening after a
        // collection shows the new count.
        VirtualGeneratorStorageEntity row = service.storageRow(generator, levelEntry.getEntryId());
        BigInteger amount = row.amount();
        // The definition's display item is cloned so that setting its amount and lore does not
        // alter the configured item.
        ItemStack display = definition.getDisplayItem().clone();
        display.setAmount(1);

        List<String> lore = new ArrayList<>();
        // Any lore already on the display item comes first, and the status lines are appended
        // below a blank line.
        if (display.hasItemMeta() && display.getItemMeta().hasLore()) {
            lore.addAll(display.getItemMeta().getLore());
        }
        lore.add("");
        lore.add("<gray>Stored: <white><amount-formatted>");
        lore.add("<gray>Max: <white><max-amount-formatted>");
        lore.add("<gray>Generation: <white><generation-time>");
        lore.add("<yellow>Click to collect.");
        AdventureUtils.formatItemLore(display, replacePlaceholders(lore, levelEntry, definition, amount));
        return display;
    }

    private List<String> replacePlaceholders(List<String> lines, VirtualLevelEntry levelEntry,
                                             VirtualEntryDefinition definition, BigInteger amount) {
        return lines.stream().map(line -> replacePlaceholders(line, levelEntry, definition, amount)).toList();
    }

    private String replacePlaceholders(String line, VirtualLevelEntry levelEntry,
                                       VirtualEntryDefinition definition, BigInteger amount) {
        // Locale.US integer formatting groups digits with commas, e.g. 1234567 is shown as
        // 1,234,567.
        NumberFormat format = NumberFormat.getIntegerInstance(Locale.US);
        // Every replacement is evaluated for every line, including the service snapshot for
        // next-generation, even when the line holds no placeholder.
        return line
                .replace("<amount>", amount.toString())
                .replace("<amount-formatted>", format.format(amount))
                .replace("<max-amount>", definition.getMaxStored().toString())
                .replace("<max-amount-formatted>", format.format(definition.getMaxStored()))
                .replace("<generation-time>", levelEntry.getEffectiveGenerationTimeDisplay(definition))
                .replace("<next-generation>", TimeParser.formatSeconds(service.snapshot(generator).nextGenerationSeconds()))
                .replace("<generator-name>", generator.getDisplayName())
                .replace("<level>", String.valueOf(generator.getLevel()))
                .replace("<stack-size>", String.valueOf(generator.getStackSize()));
    }

    private void collect(VirtualLevelEntry levelEntry, VirtualEntryDefinition definition) {
        VirtualGeneratorStorageEntity row = service.storageRow(generator, levelEntry.getEntryId());
        BigInteger stored = row.amount();
        // Zero or negative stored amounts stop here with a message and change nothing.
        if (stored.signum() <= 0) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<red>There is nothing to collect."), player);
            return;
        }

        // Any collect mode other than ITEM is handled as command collection.
        if (definition.getCollectMode() == VirtualCollectMode.ITEM) {
            collectItem(levelEntry, definition, stored);
        } else {
            collectCommand(levelEntry, definition, stored);
        }
    }

    private void collectItem(VirtualLevelEntry levelEntry, VirtualEntryDefinition definition, BigInteger stored) {
        ItemStack template = definition.getGeneratedItem();
        if (template == null || template.getType().isAir()) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<red>This entry has no item configured."), player);
            return;
        }

        int fit = countFit(player, template);
        if (fit <= 0) {
            AdventureUtils.sendMessage(AdventureUtils.formatComponent("<red>Your inventory is full."), player);
            return;
        }

        // Only as much as fits is removed, and since that is at most fit, an int, intValue cannot
        // truncate. Example: stored 1000 and fit 640 give ten stacks of 64, leaving 360 in
        // storage.
        BigInteger toRemove = stored.min(BigInteger.valueOf(fit));
        int toGive = toRemove.intValue();
        while (toGive > 0) {
            ItemStack item = template.clone();
            int amount = Math.min(item.getMaxStackSize(), toGive);
            item.setAmount(amount);
            player.getInventory().addItem(item);
            toGive -= amount;
        }

        // Storage is reduced only after the items were added, then the menu reopens with the
        // updated counts.
        service.removeStored(generator, levelEntry.getEntryId(), toRemove);
        open();
    }

    private void collectCommand(VirtualLevelEntry levelEntry, VirtualEntryDefinition definition, BigInteger stored) {
        // The stored amount read at click time is removed at once, so a second click finds nothing,
        // and the commands run on the main thread with the amount removed.
        BigInteger removed = service.removeStored(generator, levelEntry.getEntryId(), stored);
        // The amount put into the commands is what removeStored returned, not the amount read
        // before the removal.
        Bukkit.getScheduler().runTask(VortexGens.getInstance(), () -> {
            for (String rawCommand : definition.getCommands()) {
                String command = rawCommand
                        .replace("<player>", player.getName())
                        .replace("<amount>", removed.toString())
                        .replace("<entry>", levelEntry.getEntryId())
                        .replace("<generator>", generator.getIdentifier())
                        .replace("<level>", String.valueOf(generator.getLevel()))
                        .replace("<stack-size>", String.valueOf(generator.getStackSize()));
                // Each configured command runs as the console, once per collection, whatever the
                // amount.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            }
            open();
        });
    }

    /**
     * Empty slots count a full stack of the template, partial similar stacks count their free room
     * and other items count nothing. Example: two empty slots plus a similar stack of 60 with max
     * 64 give 64 + 64 + 4 = 132; getStorageContents leaves out armour and off-hand slots.
     */
    private int countFit(Player player, ItemStack template) {
        int fit = 0;
        for (ItemStack content : player.getInventory().getStorageContents()) {
            if (content == null || content.getType().isAir()) {
                fit += template.getMaxStackSize();
            } else if (content.isSimilar(template)) {
                fit += Math.max(0, content.getMaxStackSize() - content.getAmount());
            }
        }
        return fit;
    }

    private static ItemStack named(Material material, String name) {
        ItemStack item = new ItemStack(material);
        AdventureUtils.formatItemName(item, name);
        return item;
    }
}
