/*
 * Contract for a registry of economy providers looked up by type string, with balance checks,
 * withdrawals and deposits for a player that take one EconomyCost or a list of them.
 */
package net.zenvanor.vortexgens.api.economy;

import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EconomyManager {
    /**
     * Returns null when no provider is registered for the type, so callers must check before use.
     */
    @Nullable EconomyProvider getProvider(@NotNull String type);
    void registerProvider(@NotNull EconomyProvider provider);
    void unregisterProvider(@NotNull EconomyProvider provider);
    void unregisterProvider(@NotNull String type);
    boolean hasBalance(Player player, EconomyCost cost);
    boolean hasBalance(Player player, List<EconomyCost> costs);
    void removeBalance(Player player, EconomyCost cost);
    void removeBalance(Player player, List<EconomyCost> costs);
    void addBalance(Player player, EconomyCost cost);
    void addBalance(Player player, List<EconomyCost> costs);
    Set<EconomyProvider> getProviders();
}
