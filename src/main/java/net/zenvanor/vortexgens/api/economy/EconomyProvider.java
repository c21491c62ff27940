/*
 * One currency a player can hold, named by its identifier and read, set, raised, lowered or
 * checked as a BigDecimal amount.
 */
package net.zenvanor.vortexgens.api.economy;

import java.math.BigDecimal;

import org.bukkit.entity.Player;

public interface EconomyProvider {

    String getIdentifier();

    BigDecimal getBalance(Player player);

    void setBalance(Player player, BigDecimal amount);

    void addBalance(Player player, BigDecimal amount);

    void removeBalance(Player player, BigDecimal amount);

    boolean hasBalance(Player player, BigDecimal amount);

}
