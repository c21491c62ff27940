// Stand-in for Paper's world: blocks, spawner and chest states, entities, dropped items and loaded chunks, in memory.
package standin;

import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;

public class StandInWorld implements World {
    private static final Map<Material, Material> DROPS = new HashMap<>();
    private static final Set<Material> NO_DROPS = Set.of(Material.BEDROCK, Material.SPAWNER, Material.BARRIER, Material.COMMAND_BLOCK, Material.GLASS, Material.ICE, Material.OAK_LEAVES);
    final StandInServer server;
    private final String name;
    private final Map<List<Integer>, Cell> blocks = new ConcurrentHashMap<>();
    private final Set<List<Integer>> unloaded = ConcurrentHashMap.newKeySet();
    final List<Ent> entities = new CopyOnWriteArrayList<>();

    static {
        String[] s = ("STONE COBBLESTONE DEEPSLATE COBBLED_DEEPSLATE GRASS_BLOCK DIRT COAL_ORE COAL IRON_ORE RAW_IRON GOLD_ORE RAW_GOLD COPPER_ORE RAW_COPPER "
                + "DIAMOND_ORE DIAMOND EMERALD_ORE EMERALD LAPIS_ORE LAPIS_LAZULI REDSTONE_ORE REDSTONE NETHER_QUARTZ_ORE QUARTZ NETHER_GOLD_ORE GOLD_NUGGET").split(" ");
        for (int i = 0; i < s.length; i += 2) {
            DROPS.put(Material.valueOf(s[i]), Material.valueOf(s[i + 1]));
            if (s[i].endsWith("_ORE") && !s[i].startsWith("NETHER")) DROPS.put(Material.valueOf("DEEPSLATE_" + s[i]), Material.valueOf(s[i + 1]));
        }
    }

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public List<Player> getPlayers() { return new ArrayList<>(server.players); }
    @Override public Block getBlockAt(int x, int y, int z) { return new B(x, y, z); }
    @Override public Block getBlockAt(Location l) { return new B(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    /**
     * Every chunk counts as loaded unless setChunkLoaded has marked it unloaded, whereas Paper
     * reports only the chunks that are actually loaded.
     */
    @Override public boolean isChunkLoaded(int x, int z) { return !unloaded.contains(List.of(x, z)); }
    @Override public Chunk getChunkAt(int x, int z) { return new C(x, z); }
    boolean setChunkLoaded(int x, int z, boolean loaded) { return loaded ? unloaded.remove(List.of(x, z)) : unloaded.add(List.of(x, z)); }

    @Override
    public Item dropItem(Location l, ItemStack stack) {
        if (stack == null || stack.isEmpty()) throw new IllegalArgumentException("Cannot drop an empty ItemStack");
        Drop d = new Drop(l, stack.clone());
        entities.add(d);
        return d;
    }

    /**
     * Drops the item at exactly the given location, unlike Paper, which adds a small random offset
     * inside the block.
     */
    @Override public Item dropItemNaturally(Location l, ItemStack stack) { return dropItem(l, stack); }

    @Override
    public Entity spawnEntity(Location l, EntityType type) {
        // Only TEXT_DISPLAY gives an entity of its own interface; every other type gives a plain
        // entity, whereas Paper returns the matching entity subtype.
        if (type == EntityType.TEXT_DISPLAY) return spawn(l, TextDisplay.class, null);
        if (type == EntityType.ITEM || type == EntityType.PLAYER) throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        Ent e = new Ent(type, l);
        entities.add(e);
        return e;
    }

    @Override
    public <T extends Entity> T spawn(Location l, Class<T> clazz, Consumer<? super T> function) {
        // Only TextDisplay can be spawned here; Paper accepts any spawnable entity class.
        if (clazz != TextDisplay.class) throw new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName());
        T e = clazz.cast(new Text(l));
        if (function != null) function.accept(e);
        entities.add((Ent) e);
        return e;
    }

    @Override public String toString() { return "CraftWorld{name=" + name + "}"; }

    static final class Cell {
        final Material type;
        int maxNearby = 6;
        StandInInventory inventory;

        Cell(Material type) {
            this.type = type;
        }
    }

    final class B implements Block {
        final int x, y, z;

        B(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        Cell cell() { return blocks.get(List.of(x, y, z)); }
        @Override public Material getType() { Cell c = cell(); return c == null ? Material.AIR : c.type; }

        @Override
        public void setType(Material type) {
            if (type.isAir()) blocks.remove(List.of(x, y, z));
            else if (getType() != type) blocks.put(List.of(x, y, z), new Cell(type));
        }

        @Override public int getX() { return x; }
        @Override public int getY() { return y; }
        @Override public int getZ() { return z; }
        @Override public Location getLocation() { return new Location(StandInWorld.this, x, y, z); }
        @Override public World getWorld() { return StandInWorld.this; }

        @Override
        public BlockState getState() {
            Material t = getType();
            return t == Material.SPAWNER ? new Spawner(this) : t == Material.CHEST || t == Material.TRAPPED_CHEST ? new ChestState(this) : new State(this);
        }

        @Override
        public Collection<ItemStack> getDrops() {
            Material t = getType();
            List<ItemStack> drops = new ArrayList<>();
            // One item from a fixed table, with no counts or tool checks, unlike vanilla, where
            // ores such as lapis or redstone drop several items.
            if (!t.isAir() && !NO_DROPS.contains(t) && !t.name().endsWith("_PANE")) drops.add(new ItemStack(DROPS.getOrDefault(t, t)));
            return drops;
        }

        /**
         * The tool is ignored, whereas Paper applies it, so a wrong tool can give no drops and
         * silk touch keeps the block.
         */
        @Override public Collection<ItemStack> getDrops(ItemStack tool) { return getDrops(); }
        @Override public boolean equals(Object o) { return o instanceof B b && b.x == x && b.y == y && b.z == z && b.getWorld() == getWorld(); }
        @Override public int hashCode() { return Objects.hash(name, x, y, z); }
        @Override public String toString() { return "CraftBlock{pos=" + x + "," + y + "," + z + ",type=" + getType() + "}"; }
    }

    class State implements BlockState {
        final B block;
        final Material type;

        State(B block) {
            this.block = block;
            this.type = block.getType();
        }

        @Override public Block getBlock() { return block; }
        @Override public Material getType() { return type; }
        @Override public Location getLocation() { return block.getLocation(); }
        @Override public boolean update() { return update(false); }

        @Override
        public boolean update(boolean force) {
            if (block.getType() != type) {
                if (!force) return false;
                block.setType(type);
            }
            apply(block.cell());
            return true;
        }

        void apply(Cell c) {
        }
    }

    final class Spawner extends State implements CreatureSpawner {
        int maxNearby;

        Spawner(B block) {
            super(block);
            maxNearby = block.cell().maxNearby;
        }

        @Override public void setMaxNearbyEntities(int max) { maxNearby = max; }
        @Override void apply(Cell c) { c.maxNearby = maxNearby; }
    }

    final class ChestState extends State implements Chest {
        ChestState(B block) {
            super(block);
        }

        @Override
        public Inventory getBlockInventory() {
            Cell c = block.cell();
            if (c.inventory == null) c.inventory = new StandInInventory(this, 27, "Chest");
            return c.inventory;
        }

        /**
         * Always the 27-slot single-chest inventory, whereas Paper returns the combined inventory
         * for a double chest.
         */
        @Override public Inventory getInventory() { return getBlockInventory(); }
    }

    final class C implements Chunk {
        final int x, z;

        C(int x, int z) {
            this.x = x;
            this.z = z;
        }

        @Override public int getX() { return x; }
        @Override public int getZ() { return z; }
        @Override public World getWorld() { return StandInWorld.this; }
        @Override public boolean isLoaded() { return isChunkLoaded(x, z); }
        @Override public boolean equals(Object o) { return o instanceof C c && c.x == x && c.z == z && c.getWorld() == getWorld(); }
        @Override public int hashCode() { return x * 31 + z; }
        @Override public String toString() { return "CraftChunk{x=" + x + ",z=" + z + "}"; }
    }

    public class Ent implements Entity {
        final UUID id = UUID.randomUUID();
        final EntityType type;
        Location location;
        boolean removed, persistent = true;

        Ent(EntityType type, Location l) {
            this.type = type;
            this.location = l.clone();
        }

        @Override public EntityType getType() { return type; }
        @Override public Location getLocation() { return location.clone(); }
        @Override public World getWorld() { return location.getWorld(); }
        @Override public UUID getUniqueId() { return id; }
        @Override public boolean isValid() { return !removed; }
        @Override public boolean isPersistent() { return persistent; }
        @Override public void setPersistent(boolean persistent) { this.persistent = persistent; }

        @Override
        public boolean teleport(Location l) {
            location = l.clone();
            return true;
        }

        @Override
        public void remove() {
            removed = true;
            entities.remove(this);
        }

        String describe() { return String.format("%s at %s %.2f %.2f %.2f", type, location.getWorld().getName(), location.getX(), location.getY(), location.getZ()); }
    }

    final class Text extends Ent implements TextDisplay {
        String text = "";
        Billboard billboard = Billboard.FIXED;

        Text(Location l) {
            super(EntityType.TEXT_DISPLAY, l);
        }

        @Override public String getText() { return text; }
        @Override public void setText(String text) { this.text = text == null ? "" : text; }
        @Override public void setBillboard(Billboard billboard) { this.billboard = billboard; }
        @Override String describe() { return super.describe() + ": " + StandIn.strip(text).replace("\n", " | "); }
    }

    final class Drop extends Ent implements Item {
        final ItemStack stack;

        Drop(Location l, ItemStack stack) {
            super(EntityType.ITEM, l);
            this.stack = stack;
        }

        @Override public ItemStack getItemStack() { return stack.clone(); }
        @Override String describe() { return super.describe() + ": " + StandIn.describe(stack); }
    }
}
