/*
 * Keeps a set of economy providers and sends each balance check, deduction or credit to the
 * provider whose identifier equals the cost's identifier. Single-cost methods look up one
 * provider; list methods repeat that per cost. A cost whose identifier matches no provider counts
 * as unaffordable and is skipped when removing or adding.
 */
package net.zenvanor.vortexgens.economy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zenvanor.vinject.annotation.component.Component;
import net.zenvanor.vortexgens.api.economy.EconomyCost;
import net.zenvanor.vortexgens.api.economy.EconomyManager;
import net.zenvanor.vortexgens.api.economy.EconomyProvider;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Component(
        registerSubclasses = EconomyManager.class
)
public class EconomyManagerImpl implements EconomyManager {
    /**
     * Duplicates are judged by provider equality, not identifier, so two providers sharing an
     * identifier can both be held; lookups then get whichever the set's iteration reaches first.
     */
    private final Set<EconomyProvider> providers;

    public EconomyManagerImpl() {
        providers = new HashSet<>();
    }

    @Override
    public @Nullable EconomyProvider getProvider(@NotNull String identifier) {
        // Linear scan with a case-sensitive exact match; returns null when nothing matches.
        for (EconomyProvider provider : providers) {
            if (provider.getIdentifier().equals(identifier)) {
                return provider;
            }
        }
        return null;
    }

    @Override
    public void registerProvider(@NotNull EconomyProvider provider) {
        // A provider already present leaves the set unchanged.
        if (providers.contains(provider)) {
            return;
        }
        providers.add(provider);
    }

    @Override
    public void unregisterProvider(@NotNull EconomyProvider provider) {
        providers.remove(provider);
    }

    @Override
    public void unregisterProvider(@NotNull String identifier) {
        // Removes every provider with this identifier, whereas the other overload removes only the
        // one equal provider.
        providers.removeIf(provider -> provider.getIdentifier().equals(identifier));
    }

    @Override
    public boolean hasBalance(Player player, EconomyCost cost) {
        // An unknown identifier yields false rather than an exception.
        EconomyProvider provider = getProvider(cost.getIdentifier());
        if (provider != null) {
            return provider.hasBalance(player, cost.getCost());
        }
        return false;
    }

    @Override
    public boolean hasBalance(Player player, List<EconomyCost> costs) {
        List<Boolean> result = new ArrayList<>();
        for (EconomyCost cost : costs) {
            EconomyProvider provider = getProvider(cost.getIdentifier());
            result.add(provider != null && provider.hasBalance(player, cost.getCost()));
        }
        // A cost with no registered provider is unaffordable, as for a single cost. An empty list
        // returns true.
        return !result.contains(false);
    }

    @Override
    public void removeBalance(Player player, EconomyCost cost) {
        EconomyProvider provider = getProvider(cost.getIdentifier());
        if (provider != null) {
            provider.removeBalance(player, cost.getCost());
        }
    }

    @Override
    public void removeBalance(Player player, List<EconomyCost> costs) {
        // Applies each cost on its own without checking affordability, so checking with hasBalance
        // on the same list comes first.
        for (EconomyCost cost : costs) {
            removeBalance(player, cost);
        }
    }

    @Override
    public void addBalance(Player player, EconomyCost cost) {
        EconomyProvider provider = getProvider(cost.getIdentifier());
        if (provider != null) {
            provider.addBalance(player, cost.getCost());
        }
    }

    @Override
    public void addBalance(Player player, List<EconomyCost> costs) {
        for (EconomyCost cost : costs) {
            addBalance(player, cost);
        }
    }

    @Override
    public Set<EconomyProvider> getProviders() {
        // A read-only view backed by the live set, so later registrations show through it.
        return Collections.unmodifiableSet(providers);
    }
}
