// Stand-in for JetsMinions: the console line "minion <x> <y> <z> [chest <x> <y> <z>] [level <n>]" has a miner minion (level 1 by default; level 2 smelts) mine the block at x y z+1 once.
package standin.plugins;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import me.jet315.minions.events.MinerBlockBreakEvent;
import me.jet315.minions.manager.MinionManager;
import me.jet315.minions.minions.Minion;
import me.jet315.minions.minions.MinionFileConfiguration;
import me.jet315.minions.minions.types.MinerMinion;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import standin.StandIn;

public class JetsMinionsStandIn extends JavaPlugin {
    private final MinionManager minionManager = new MinionManager();

    @Override
    public void onEnable() {
        minionManager.getMinionFile().put("Miner", new MinionFileConfiguration(Map.of(1, "Mine", 2, "Mine and Smelt")));
        StandIn.registerConsoleCommand("minion", this::minion);
    }

    public MinionManager getMinionManager() {
        return minionManager;
    }

    private void minion(String[] args) {
        int level = 1, length = args.length;
        if (length >= 5 && args[length - 2].equals("level")) {
            level = Integer.parseInt(args[length - 1]);
            length -= 2;
        }
        if (length != 3 && (length != 7 || !args[3].equals("chest"))) {
            System.out.println("Usage: minion <x> <y> <z> [chest <x> <y> <z>] [level <n>]");
            return;
        }
        World world = Bukkit.getWorlds().get(0);
        int x = Integer.parseInt(args[0]), y = Integer.parseInt(args[1]), z = Integer.parseInt(args[2]);
        String here = "Minion at " + x + " " + y + " " + z;
        Chest chest = null;
        if (length == 7) {
            Block chestBlock = world.getBlockAt(Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]));
            if (chestBlock.getType() == Material.AIR) chestBlock.setType(Material.CHEST);
            if (!(chestBlock.getState() instanceof Chest c)) {
                System.out.println(here + ": no chest at " + args[4] + " " + args[5] + " " + args[6]);
                return;
            }
            chest = c;
        }
        Location location = new Location(world, x, y, z);
        MinerMinion minion = new MinerMinion(new Minion(location, chest), "Miner", level);
        Block block = world.getBlockAt(x, y, z + 1);
        Material before = block.getType();
        String target = before + " at " + x + " " + y + " " + (z + 1);
        if (before == Material.AIR) {
            System.out.println(here + ": nothing to mine at " + x + " " + y + " " + (z + 1));
            return;
        }
        MinerBlockBreakEvent event = new MinerBlockBreakEvent(minion, block);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            System.out.println(here + ": breaking " + target + " was cancelled");
        } else if (block.getType() != before) {
            // A listener dealt with the block itself (it is no longer what the minion set out to mine).
            System.out.println(here + ": " + target + " was handled by a listener, now " + block.getType());
        } else {
            List<ItemStack> drops = new ArrayList<>(block.getDrops());
            block.setType(Material.AIR);
            List<ItemStack> left = new ArrayList<>(drops);
            if (chest != null) left = new ArrayList<>(chest.getBlockInventory().addItem(drops.toArray(new ItemStack[0])).values());
            left.forEach(item -> world.dropItemNaturally(location, item));
            System.out.println(here + ": mined " + target + ", " + (chest == null ? "" : drops.size() - left.size() + " stack(s) into its chest, ") + left.size() + " dropped");
        }
    }
}
