// Stand-in for the server console: the host's console lines (players and world) and the console command sender.
package standin;

import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.event.block.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.event.world.*;
import org.bukkit.inventory.*;

public class Console implements ConsoleCommandSender {
    private final StandInServer server;

    Console(StandInServer server) {
        this.server = server;
    }

    @Override public void sendMessage(String message) { for (String line : message.split("\n", -1)) StandIn.out(StandIn.strip(line)); }
    @Override public void sendMessage(Component message) { sendMessage(LegacyComponentSerializer.legacySection().serialize(message)); }
    @Override public String getName() { return "CONSOLE"; }
    /**
     * Grants every permission name; in Bukkit the console is denied a registered permission whose
     * default is false unless that permission is set on it.
     */
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isOp() { return true; }

    void handle(String line) throws InterruptedException {
        String t = line.trim();
        String[] w = t.split("\\s+");
        if (t.isEmpty()) return;
        if (w[0].equals("wait")) {
            Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
            return;
        }
        if (w[0].equals("as") && w.length > 3 && w[2].equals("chat")) {
            StandInPlayer p = player(w[1]);
            if (p != null) CompletableFuture.runAsync(() -> chat(p, t.replaceFirst("^as\\s+\\S+\\s+chat\\s+", "")), server.scheduler::async).join();
        } else {
            String raw = line.stripLeading();
            server.scheduler.callSync(() -> {
                try {
                    exec(raw, t, w);
                } catch (RuntimeException e) {
                    server.getLogger().log(java.util.logging.Level.SEVERE, "Console line failed: " + t, e);
                }
            });
        }
        server.scheduler.awaitTick();
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = (StandInPlayer) server.getPlayerExact(name);
        if (p == null) StandIn.out("No player named " + name + " is online");
        return p;
    }

    private void exec(String raw, String t, String[] w) {
        Consumer<String[]> handler = server.consoleCommands.get(w[0].toLowerCase());
        switch (w[0]) {
            case "join" -> {
                if (server.getPlayerExact(w[1]) != null) StandIn.out(w[1] + " is already online");
                else {
                    server.join(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
                    StandIn.out(w[1] + " joined the game");
                }
            }
            case "as" -> {
                StandInPlayer p = player(w[1]);
                if (p != null) as(p, raw, w);
            }
            case "inv" -> {
                StandInPlayer p = player(w[1]);
                if (p == null) return;
                p.inventory.print(p.name + ": held slot " + p.inventory.held + ", cursor " + (p.cursor == null ? "empty" : StandIn.describe(p.cursor)) + ", " + p.total + " experience");
                if (p.view.top != p.crafting) p.view.top.print("open: " + StandIn.strip(p.view.top.title));
            }
            case "block" -> {
                Block b = server.world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                String head = w[1] + " " + w[2] + " " + w[3] + ": " + b.getType();
                if (b.getState() instanceof StandInWorld.Spawner s) StandIn.out(head + " max nearby " + s.maxNearby);
                else if (b.getState() instanceof Chest c) ((StandInInventory) c.getBlockInventory()).print(head);
                else StandIn.out(head);
            }
            case "entities" -> {
                if (server.world.entities.isEmpty()) StandIn.out("no entities");
                server.world.entities.forEach(e -> StandIn.out(e.describe()));
            }
            case "xp" -> {
                StandInPlayer p = player(w[1]);
                if (p == null) return;
                p.giveExp(Integer.parseInt(w[2]));
                StandIn.out(p.name + " has " + p.total + " experience (level " + p.level + ")");
            }
            case "chunk" -> {
                int x = Integer.parseInt(w[2]), z = Integer.parseInt(w[3]);
                Chunk c = server.world.getChunkAt(x, z);
                boolean load = w[1].equals("load");
                if (!server.world.setChunkLoaded(x, z, load)) StandIn.out("chunk " + x + " " + z + " is already " + (load ? "loaded" : "unloaded"));
                else {
                    server.callEvent(load ? new ChunkLoadEvent(c, false) : new ChunkUnloadEvent(c));
                    StandIn.out("chunk " + x + " " + z + (load ? " loaded" : " unloaded"));
                }
            }
            default -> {
                if (handler != null) handler.accept(Arrays.copyOfRange(w, 1, w.length));
                else server.dispatchCommand(this, t.startsWith("/") ? t.substring(1) : t);
            }
        }
    }

    private void as(StandInPlayer p, String raw, String[] w) {
        String verb = w.length > 2 ? w[2] : "";
        if (List.of("place", "break", "use").contains(verb) && w.length == 6) {
            Block b = server.world.getBlockAt(Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
            p.teleport(b.getLocation().add(0.5, 0, 2.5));
            String at = b.getX() + " " + b.getY() + " " + b.getZ();
            ItemStack hand = p.inventory.getItemInMainHand();
            switch (verb) {
                case "place" -> {
                    if (hand.isEmpty() || !hand.getType().isBlock()) {
                        StandIn.out(p.name + " holds no block");
                        return;
                    }
                    Material before = b.getType();
                    var replaced = b.getState();
                    b.setType(hand.getType());
                    BlockPlaceEvent e = new BlockPlaceEvent(b, replaced, server.world.getBlockAt(b.getX(), b.getY() - 1, b.getZ()), hand.clone(), p, true, EquipmentSlot.HAND);
                    server.callEvent(e);
                    if (e.isCancelled() || !e.canBuild()) {
                        b.setType(before);
                        StandIn.out(p.name + " could not place " + hand.getType() + " at " + at);
                    } else {
                        hand.setAmount(hand.getAmount() - 1);
                        StandIn.out(p.name + " placed " + hand.getType() + " at " + at);
                    }
                }
                case "break" -> {
                    Material type = b.getType();
                    if (type.isAir()) {
                        StandIn.out("nothing to break at " + at);
                        return;
                    }
                    BlockBreakEvent e = new BlockBreakEvent(b, p);
                    server.callEvent(e);
                    if (e.isCancelled()) {
                        StandIn.out(p.name + " could not break " + type + " at " + at);
                        return;
                    }
                    if (e.isDropItems()) for (ItemStack drop : b.getDrops(hand)) server.world.dropItemNaturally(b.getLocation().add(0.5, 0.5, 0.5), drop);
                    b.setType(Material.AIR);
                    StandIn.out(p.name + " broke " + type + " at " + at);
                }
                default -> {
                    PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, hand.isEmpty() ? null : hand, b, BlockFace.UP, EquipmentSlot.HAND);
                    server.callEvent(e);
                    if (!e.isCancelled() && b.getState() instanceof Chest c) p.openInventory(c.getBlockInventory());
                }
            }
        } else if (verb.equals("hold") && w.length == 4) {
            p.inventory.setHeldItemSlot(Integer.parseInt(w[3]));
            ItemStack hand = p.inventory.getItemInMainHand();
            StandIn.out(p.name + " holds " + (hand.isEmpty() ? "nothing" : StandIn.describe(hand)));
        } else if (verb.equals("click") && w.length >= 4) {
            click(p, Integer.parseInt(w[3]), w.length > 4 && w[4].equals("right") ? ClickType.RIGHT : w.length > 4 && w[4].equals("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT);
        } else if (verb.equals("tab")) {
            List<String> c = server.tabComplete(p, raw.replaceFirst("^as\\s+\\S+\\s+tab\\s+/?", ""));
            StandIn.out("tab: " + (c == null ? "" : String.join(", ", c)));
        } else {
            String cmd = raw.replaceFirst("^as\\s+\\S+\\s+/?", "").trim();
            server.dispatchCommand(p, cmd);
        }
    }

    private void click(StandInPlayer p, int raw, ClickType type) {
        StandInInventory.View v = p.view;
        if (v.top == p.crafting) {
            StandIn.out(p.name + " has no inventory open");
            return;
        }
        if (v.getInventory(raw) == null) {
            StandIn.out("no slot " + raw);
            return;
        }
        InventoryClickEvent e = new InventoryClickEvent(v, raw, type);
        server.callEvent(e);
        if (e.isCancelled() || p.view != v) return;
        Inventory inv = v.getInventory(raw);
        int slot = v.convertSlot(raw);
        ItemStack cur = inv.getItem(slot), cursor = p.cursor;
        if (type.isShiftClick()) {
            if (cur == null) return;
            inv.setItem(slot, null);
            var left = (inv == v.top ? p.inventory : v.top).addItem(cur.clone());
            if (!left.isEmpty()) inv.setItem(slot, left.get(0));
        } else if (cursor == null) {
            if (cur == null) return;
            int take = type.isRightClick() ? (cur.getAmount() + 1) / 2 : cur.getAmount();
            p.cursor = cur.clone();
            p.cursor.setAmount(take);
            cur.setAmount(cur.getAmount() - take);
        } else if (cur == null || cur.isSimilar(cursor)) {
            int have = cur == null ? 0 : cur.getAmount();
            int move = Math.min(cursor.getMaxStackSize() - have, type.isRightClick() ? 1 : cursor.getAmount());
            ItemStack put = cursor.clone();
            put.setAmount(have + move);
            inv.setItem(slot, put);
            cursor.setAmount(cursor.getAmount() - move);
            if (cursor.getAmount() <= 0) p.cursor = null;
        } else {
            inv.setItem(slot, cursor);
            p.cursor = cur.clone();
        }
    }

    private void chat(StandInPlayer p, String text) {
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, p, text, new HashSet<>(server.players));
        server.callEvent(e);
        if (!e.isCancelled()) StandIn.out(StandIn.strip(String.format(e.getFormat(), p.name, e.getMessage())));
    }

    void registerServerCommands() {
        server.register("minecraft", new Command("say", "", "/say <message>", List.of()) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (!sender.isOp()) return denied(sender);
                String msg = "[" + (sender == Console.this ? "Server" : sender.getName()) + "] " + String.join(" ", args);
                server.players.forEach(pl -> pl.sendMessage(msg));
                StandIn.out(StandIn.strip(msg));
                return true;
            }
        });
        server.register("minecraft", new Command("give", "", "/give <player> <item> [amount]", List.of()) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (!sender.isOp()) return denied(sender);
                if (args.length < 2) {
                    sender.sendMessage("Usage: " + usageMessage);
                    return false;
                }
                StandInPlayer p = (StandInPlayer) server.getPlayerExact(args[0]);
                Material m = Material.matchMaterial(args[1]);
                int amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
                if (p == null) sender.sendMessage("No player was found");
                else if (m == null || m.isAir()) sender.sendMessage("Unknown item '" + args[1] + "'");
                else {
                    p.inventory.addItem(new ItemStack(m, amount)).values().forEach(i -> server.world.dropItem(p.getLocation(), i));
                    sender.sendMessage("Gave " + amount + " [" + m + "] to " + p.name);
                }
                return true;
            }
        });
        server.register("minecraft", new Command("stop", "", "/stop", List.of()) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (!sender.isOp()) return denied(sender);
                StandIn.out("Stopping the server");
                new Thread(StandIn::stop, "Server shutdown").start();
                return true;
            }
        });
    }

    private static boolean denied(CommandSender sender) {
        sender.sendMessage("I'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is in error.");
        return true;
    }
}
