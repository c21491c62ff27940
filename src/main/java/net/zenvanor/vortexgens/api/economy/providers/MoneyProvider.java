/*
 * MONEY currency that forwards every operation to a Vault Economy. It converts BigDecimal amounts
 * to double on the way in and turns the double balance back into BigDecimal on the way out.
 */
package net.zenvanor.vortexgens.api.economy.providers;

import java.math.BigDecimal;

import net.milkbowl.vault.economy.Economy;
import net.zenvanor.vortexgens.api.economy.EconomyProvider;

import org.bukkit.entity.Player;

public class MoneyProvider implements EconomyProvider {

    private final Economy economy;

    public MoneyProvider(Economy economy) {
        // Rejecting null here lets every method use economy without checks.
        if (economy == null) {
            throw new IllegalArgumentException("Economy cannot be null!");
        }
        this.economy = economy;
    }

    @Override
    public String getIdentifier() {
        return "MONEY";
    }

    @Override
    public BigDecimal getBalance(Player player) {
        return BigDecimal.valueOf(economy.getBalance(player));
    }

    @Override
    public void setBalance(Player player, BigDecimal amount) {
        // A set is built from Vault's withdraw and deposit: the whole current balance is
        // withdrawn, then the target is deposited. For example, 120 becomes 0, then 45.
        economy.withdrawPlayer(player, economy.getBalance(player));
        economy.depositPlayer(player, amount.doubleValue());
    }

    @Override
    public void addBalance(Player player, BigDecimal amount) {
        economy.depositPlayer(player, amount.doubleValue());
    }

    @Override
    public void removeBalance(Player player, BigDecimal amount) {
        economy.withdrawPlayer(player, amount.doubleValue());
    }

    @Override
    public boolean hasBalance(Player player, BigDecimal amount) {
        return economy.has(player, amount.doubleValue());
    }

}
