// Stand-in for Vault: an in-memory Economy service and the console line "eco give|take|balance <player> [amount]".
package standin.plugins;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import standin.StandIn;

public class VaultStandIn extends JavaPlugin {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();
    private final Economy economy = new Economy() {
        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        @Override
        public boolean has(OfflinePlayer player, double amount) {
            return getBalance(player) >= amount;
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (!has(player, amount)) return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Insufficient funds");
            return new EconomyResponse(amount, balances.merge(player.getUniqueId(), -amount, Double::sum), ResponseType.SUCCESS, null);
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            return new EconomyResponse(amount, balances.merge(player.getUniqueId(), amount, Double::sum), ResponseType.SUCCESS, null);
        }
    };

    @Override
    public void onEnable() {
        // Real Vault registers Economy only as a bridge to an installed economy plugin and keeps
        // no balances of its own.
        Bukkit.getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
        StandIn.registerConsoleCommand("eco", this::eco);
    }

    private void eco(String[] args) {
        Player player = args.length >= 2 ? Bukkit.getPlayerExact(args[1]) : null;
        boolean balance = args.length == 2 && args[0].equals("balance");
        boolean change = args.length == 3 && (args[0].equals("give") || args[0].equals("take"));
        if (!balance && !change) {
            System.out.println("Usage: eco give|take|balance <player> [amount]");
            return;
        }
        if (player == null) {
            System.out.println("No player " + args[1]);
            return;
        }
        String note = "";
        if (change) {
            double amount = Double.parseDouble(args[2]);
            EconomyResponse response = args[0].equals("give") ? economy.depositPlayer(player, amount) : economy.withdrawPlayer(player, amount);
            if (!response.transactionSuccess()) note = " (" + response.errorMessage + ")";
        }
        System.out.println(player.getName() + " balance: " + economy.getBalance(player) + note);
    }
}
