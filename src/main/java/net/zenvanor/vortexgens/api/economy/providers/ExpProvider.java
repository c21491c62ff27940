/*
 * EXP currency backed by the player's total experience points. BigDecimal amounts are cut to int
 * with intValue, so 2.9 counts as 2 when setting, giving or removing.
 */
package net.zenvanor.vortexgens.api.economy.providers;

import java.math.BigDecimal;

import net.zenvanor.vortexgens.api.economy.EconomyProvider;

import org.bukkit.entity.Player;

public class ExpProvider implements EconomyProvider {


    @Override
    public String getIdentifier() {
        return "EXP";
    }

    @Override
    public BigDecimal getBalance(Player player) {
        return new BigDecimal(player.getTotalExperience());
    }

    @Override
    public void setBalance(Player player, BigDecimal amount) {
        player.setTotalExperience(amount.intValue());
    }

    @Override
    public void addBalance(Player player, BigDecimal amount) {
        player.giveExp(amount.intValue());
    }

    @Override
    public void removeBalance(Player player, BigDecimal amount) {
        // Only negative amounts are rejected; zero passes and removes nothing.
        if (amount.compareTo(BigDecimal.ZERO) < 0) {
            throw new IllegalArgumentException("Balance cannot be negative!");
        }
        // Check if the balance is less than the amount to remove
        if (getBalance(player).compareTo(amount) < 0) {
            setBalance(player, BigDecimal.ZERO);
            return;
        }
        player.setTotalExperience(player.getTotalExperience() - amount.intValue());
    }

    @Override
    public boolean hasBalance(Player player, BigDecimal amount) {
        return getBalance(player).compareTo(amount) >= 0;
    }

}
