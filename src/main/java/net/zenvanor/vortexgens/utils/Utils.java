/*
 * Builds and opens a chest menu for one generator from the GUI config, using the generator's own
 * section or a default chosen by its mode. Each configured item is drawn with generator
 * placeholders and carries a click action: upgrade, remove, open virtual storage or none. The
 * upgrade action charges the player, raises the level and then reopens this same method so the
 * menu shows the new values. parseTime turns a cooldown in seconds into the text shown for time
 * placeholders.
 */
package net.zenvanor.vortexgens.utils;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import net.zenvanor.vortexgens.VortexGens;
import net.zenvanor.vortexgens.api.VortexGensAPI;
import net.zenvanor.vortexgens.api.economy.EconomyManager;
import net.zenvanor.vortexgens.api.generator.GeneratorMode;
import net.zenvanor.vortexgens.config.ConfigManager;
import net.zenvanor.vortexgens.core.gui.Gui;
import net.zenvanor.vortexgens.core.gui.GuiItem;
import net.zenvanor.vortexgens.core.text.AdventureUtils;
import net.zenvanor.vortexgens.core.text.MiniMessagePlaceholder;
import net.zenvanor.vortexgens.core.text.lang.Lang;
import net.zenvanor.vortexgens.generator.GeneratorImpl;
import net.zenvanor.vortexgens.gui.VirtualStorageGui;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Utils {

    //Parse time from seconds to days, hours, minutes, seconds
    public static String parseTime(int time) {
        // Splits the seconds into units by division and remainder, for example 3725 gives 0 days,
        // 1 hour, 2 minutes and 5 seconds; each zero unit is left out, so zero or negative input
        // returns an empty string.
        int days = time / (60 * 60 * 24);
        time = time % (60 * 60 * 24);
        int hours = time / (60 * 60);
        time = time % (60 * 60);
        int minutes = time / 60;
        time = time % 60;
        int seconds = time;

        StringBuilder timeString = new StringBuilder();
        if (days > 0) {
            timeString.append(days).append(Lang.getString("Time.Day")).append(" ");
        }
        if (hours > 0) {
            timeString.append(hours).append(Lang.getString("Time.Hour")).append(" ");
        }
        if (minutes > 0) {
            timeString.append(minutes).append(Lang.getString("Time.Minute")).append(" ");
        }
        if (seconds > 0) {
            timeString.append(seconds).append(Lang.getString("Time.Second")).append(" ");
        }
        // Each unit adds a trailing space, which trim removes.
        return timeString.toString().trim();
    }

    /**
     * Fills the menu title by plain text substitution, while item names and lore use the
     * MiniMessagePlaceholder list below; both sets use the same tag names, so a new tag has to be
     * added in both places.
     */
    private static String parsePlaceholders(String string, GeneratorImpl generator) {
        string = string.replace("<generator-name>", AdventureUtils.replaceLegacy(generator.getDisplayName()));
        string = string.replace("<generator-owner>", Bukkit.getOfflinePlayer(generator.getOwner()).getName());
        // Both <level> and <generator-level> give the same value.
        string = string.replace("<level>", String.valueOf(generator.getLevel()));
        string = string.replace("<generator-level>", String.valueOf(generator.getLevel()));
        string = string.replace("<generator-stack-size>", String.valueOf(generator.getStackSize()));
        string = string.replace("<generator-time>", generator.isReady() ? Lang.getString("Generator.GUI Ready") : parseTime(generator.getCooldown()));
        // Shows the cost of the next level, or the max-level text when there is no next level to
        // price.
        string = string.replace("<upgrade-price>", generator.isMaxLevel() ? Lang.getString("Generator.GUI Max Level") : generator.getGeneratorData().getUpgradeCost(generator.getLevel() + 1).toString());
        return string;
    }
	
	public static void openGeneratorMenu(Player player, GeneratorImpl generator) {
		FileConfiguration guiConfig = ConfigManager.getGuiConfig();
        // A section named after the generator's identifier overrides the mode default.
        ConfigurationSection generatorSection = guiConfig.getConfigurationSection(generator.getIdentifier());
        if (generatorSection == null) {
            //Load default configuration
            generatorSection = guiConfig.getConfigurationSection(generator.getGeneratorData().getGeneratorMode() == GeneratorMode.VIRTUAL ? "Default-Virtual" : "Default-Upgrade");
        }

        // The click and builder lambdas need an effectively final reference, and generatorSection
        // may have been reassigned above.
        ConfigurationSection finalGeneratorSection = generatorSection;
        // Without a Title key the menu shows an error title; Rows defaults to 3.
        Gui gui = new Gui(parsePlaceholders(generatorSection.getString("Title", "§cInvalid configuration - Please contact an administrator."), generator), generatorSection.getInt("Rows", 3));
        // Cancelling every top-inventory click and every drag keeps menu items from being taken or
        // moved, including items with the NONE action.
        gui.setOnTopClick(e -> e.setCancelled(true));
        gui.setOnGlobalDrag(e -> e.setCancelled(true));
        // Only the direct children of Items are read, so each child key is one menu item.
        for (String itemKey : generatorSection.getConfigurationSection("Items").getKeys(false)) {
            // Items
            int amount = generatorSection.getInt("Items." + itemKey + ".Amount", 1);
            // Missing X or Y reads as 0.
            int x = generatorSection.getInt("Items." + itemKey + ".X");
            int y = generatorSection.getInt("Items." + itemKey + ".Y");

            // The action is matched case-sensitively in the click switch, so a value like
            // "upgrade" reaches the default branch and throws when clicked.
            String action = generatorSection.getString("Items." + itemKey + ".Action", "NONE");
            String material = generatorSection.getString("Items." + itemKey + ".Material");

            ItemStack itemStack;

            // The special material <generator> uses the generator's own item at its current level
            // with the configured amount, instead of building an item from config.
            if ("<generator>".equalsIgnoreCase(material)) {
                itemStack = generator.getGeneratorData().getItem(generator.getLevel(), amount);
            } else {
                try {
                    itemStack = ItemUtils.getItemFromConfig(generatorSection.getConfigurationSection("Items." + itemKey));
                } catch (Exception e) {
                    VortexGens.getInstance().getLogger().warning("Invalid material " + material + " for generator " + generator.getIdentifier());
                    // An item that fails to build is skipped with a warning, and the rest of the
                    // menu still opens.
                    continue;
                }
            }

            ItemStack finalItemStack = itemStack;
            GuiItem guiItemToAdd = new GuiItem(itemStackBuilder -> {
                itemStackBuilder.setItemStack(finalItemStack);
                String itemName = finalGeneratorSection.getString("Items." + itemKey + ".Name");

                // The list is built inside the builder, so each time the builder runs it reads the
                // generator's current level, stack size and cooldown.
                List<MiniMessagePlaceholder> placeholders = Arrays.asList(
                        new MiniMessagePlaceholder("generator-name", AdventureUtils.replaceLegacy(generator.getDisplayName())),
                        new MiniMessagePlaceholder("generator-owner", Bukkit.getOfflinePlayer(generator.getOwner()).getName()),
                        new MiniMessagePlaceholder("level", String.valueOf(generator.getLevel())),
                        new MiniMessagePlaceholder("generator-level", String.valueOf(generator.getLevel())),
                        new MiniMessagePlaceholder("generator-stack-size", String.valueOf(generator.getStackSize())),
                        new MiniMessagePlaceholder("generator-time", generator.isReady() ? Lang.getString("Generator.GUI Ready") : parseTime(generator.getCooldown())),
                        new MiniMessagePlaceholder("upgrade-price", generator.isMaxLevel() ? Lang.getString("Generator.GUI Max Level") : generator.getGeneratorData().getUpgradeCost(generator.getLevel() + 1).toString())
                );

                if (itemName != null) {
                    itemStackBuilder.setDisplayName(itemName, placeholders.toArray(new MiniMessagePlaceholder[0]));
                }
                List<String> itemLore = finalGeneratorSection.getStringList("Items." + itemKey + ".Lore");
                if (itemLore != null) {
                    itemStackBuilder.setLore(itemLore, placeholders.toArray(new MiniMessagePlaceholder[0]));
                }
            }, (inventoryClickEvent, guiHolder, guiItem) -> {
                switch (action) {
                    case "UPGRADE" -> {
                        if (generator.isMaxLevel()) {
                            Lang.send(player, "Generator.Max Level");
                            return;
                        }

                        // Max level was ruled out above, so the next level always has a cost entry
                        // to look up.
                        int nextLevel = generator.getLevel() + 1;
                        // The cost scales with the stack, for example a next-level cost of 100 on
                        // a stack of 3 charges 300.
                        BigDecimal upgradeCost = generator.getGeneratorData().getUpgradeCost(nextLevel).multiply(new BigDecimal(generator.getStackSize()));
                        String upgradeCostType = generator.getGeneratorData().getUpgradeCostType(nextLevel);

                        EconomyManager economyManager = VortexGensAPI.getEconomyManager();
                        // A missing provider throws only when the button is clicked, not when the
                        // menu is built.
                        if (economyManager.getProvider(upgradeCostType) == null) {
                            throw new RuntimeException("Economy provider " + upgradeCostType + " does not exist!");
                        }

                        BigDecimal playerBalance = economyManager.getProvider(upgradeCostType).getBalance(player);
                        // With less balance than the cost, nothing is charged and the level stays
                        // the same.
                        if (playerBalance.compareTo(upgradeCost) < 0) {
                            Lang.send(player, "Generator.Not Enough Currency");
                            return;
                        }

                        // The balance is removed before the level is set, after the check above
                        // has confirmed the player can pay.
                        economyManager.getProvider(upgradeCostType).removeBalance(player, upgradeCost);
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
                        generator.setLevel(nextLevel);
                        // Closing and reopening rebuilds the title and items, so they show the new
                        // level.
                        gui.close(player);
                        openGeneratorMenu(player, generator);
                    }
                    case "REMOVE" -> {
                        // A generator that is ready, or a player with the admin permission, skips
                        // this block and removes it at once; otherwise AUTO generators toggle a
                        // removal mark and other modes are refused.
                        if (!generator.isReady() && !player.hasPermission("vortexgens.admin")) {
                            if (generator.getGeneratorData().getGeneratorMode() == GeneratorMode.AUTO) {
                                if (generator.markedForRemoval()) {
                                    generator.markForRemoval(false);
                                    Lang.send(player, "Generator.Unmarked For Removal");
                                } else {
                                    generator.markForRemoval(true);
                                    Lang.send(player, "Generator.Marked For Removal");
                                }
                            } else {
                                Lang.send(player, "Generator.Not Ready");
                            }
                            return;
                        }

                        // A full inventory is checked before anything changes, so the generator is
                        // not removed without its item being given.
                        if (player.getInventory().firstEmpty() == -1) {
                            Lang.send(player, "Generator.Inventory Full");
                            return;
                        }

                        ItemStack genItem = generator.getGeneratorData().getItem(generator.getLevel(), 1);
                        player.getInventory().addItem(genItem);
                        // The generator is removed only after its item is in the player's
                        // inventory; the menu is then closed on a scheduled task instead of inside
                        // this click handler.
                        generator.remove();
                        //One tick later close gui
                        Bukkit.getScheduler().runTaskLater(VortexGens.getInstance(), () -> gui.close(player), 1L);
                    }
                    case "VIRTUAL_STORAGE" -> {
                        // For generators that are not VIRTUAL the button does nothing.
                        if (generator.getGeneratorData().getGeneratorMode() != GeneratorMode.VIRTUAL) return;

                        new VirtualStorageGui(player, generator).open();
                    }

                    // NONE is a display-only item; the top-click handler has already cancelled the
                    // click.
                    case "NONE" -> {

                    }
                    // An unknown action is reported when the item is clicked, not when the menu is
                    // loaded.
                    default -> {
                        throw new RuntimeException("Invalid action " + action + " for generator " + generator.getIdentifier());
                    }
                }
            }, x, y);

            guiItemToAdd.setAutoUpdate(true);
            gui.addItem(guiItemToAdd);
        }

        // A fill is applied only when the Fill Item key is present, and it goes into slots that no
        // configured item uses.
        String fillItemString = generatorSection.getString("Fill Item");
        if (fillItemString != null) {
            try {
                // First tries a full item definition under the Fill section.
                gui.fillEmpty(ItemUtils.getItemFromConfig(generatorSection.getConfigurationSection("Fill")));
            } catch (Exception e) {
                try {
                    // Falls back to Fill Item as a plain material name, so
                    // "gray_stained_glass_pane" becomes GRAY_STAINED_GLASS_PANE.
                    Material fillItem = Material.valueOf(fillItemString.toUpperCase());
                    gui.fillEmpty(new ItemStack(fillItem));
                } catch (Exception ignored) {
                    VortexGens.getInstance().getLogger().warning("Invalid fill item " + fillItemString + " for generator " + generator.getIdentifier());
                }
            }
        }

        gui.show(player);
	}
}
