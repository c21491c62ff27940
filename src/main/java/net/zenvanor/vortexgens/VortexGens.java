/*
 * Plugin entry point. It receives a generator manager and an economy manager by injection, opens
 * the database at load, registers the built-in economy providers at enable, and stops the
 * generator manager at disable. The EXP provider is always registered. The money provider and the
 * LuckPerms limit manager exist only when those plugins are enabled, so other code must allow for
 * them being absent.
 */
package net.zenvanor.vortexgens;

import lombok.Getter;
import lombok.Setter;

import net.milkbowl.vault.economy.Economy;
import net.zenvanor.vinject.annotation.Inject;
import net.zenvanor.vinject.annotation.component.Root;
import net.zenvanor.vinject.annotation.template.TemplateDependency;
import net.zenvanor.vortexgens.api.economy.EconomyManager;
import net.zenvanor.vortexgens.api.economy.providers.ExpProvider;
import net.zenvanor.vortexgens.api.economy.providers.MoneyProvider;
import net.zenvanor.vortexgens.core.VortexPlugin;
import net.zenvanor.vortexgens.generator.GeneratorManagerImpl;
import net.zenvanor.vortexgens.hooks.luckperms.LimitManager;
import net.zenvanor.vortexgens.limit.GroupManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.Nullable;

@Root(packageName = "net.zenvanor.vortexgens",templateDependencies = {@TemplateDependency(groupId = "net.zenvanor", artifactId = "VortexCore", version = "3.0.0")}, includedPackages = {"net.zenvanor.vortexgens.core"}, createInstance = false, loadProperties = false)
@Getter
public final class VortexGens extends VortexPlugin {

    private GroupManager groupManager;
    // Stays null unless LuckPerms is enabled when onPluginEnable runs, so every reader of the
    // generated getter must null-check it.
    private LimitManager limitManager;

    @Inject
    @Setter
    private GeneratorManagerImpl generatorManager;

    @Inject
    @Setter
    private EconomyManager economyManager;

    @Override
    protected void verifyLicense() throws IllegalStateException {

    }

    @Override
    public void onPreComponentLoad() {

    }

    @Override
    public void onPluginLoad() {
        initDatabase();
    }

    // Relies on economyManager being injected before enable; without it the first registerProvider
    // call throws a NullPointerException.
    @Override
    public void onPluginEnable() {
        //Register default providers
        economyManager.registerProvider(new ExpProvider());
        if (Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            RegisteredServiceProvider<Economy> economyService = Bukkit.getServicesManager().getRegistration(Economy.class);
            // Vault can be present with no economy plugin behind it; then the lookup yields null,
            // only a warning is logged and no MONEY provider is registered.
            if (economyService == null) {
                getLogger().warning("Vault is enabled but no economy plugin was found!");
            } else {
                economyManager.registerProvider(new MoneyProvider(economyService.getProvider()));
            }
        }
        if (getServer().getPluginManager().isPluginEnabled("LuckPerms")) {
            limitManager = new LimitManager();
        }
    }

    @Override
    public void onPluginDisable() {
        generatorManager.stop();
    }

    @Override
    protected @Nullable Integer getBstatsPluginId() {
        return 29099;
    }

}
