/*
 * Drives the plug-in lifecycle around the two containers. onLoad stores the static instance and
 * clears both containers. onEnable checks the licence, scans the @Root packages, loads every
 * @YamlConfiguration class and the language data, and creates components. It then injects this
 * plug-in and static @Api fields and registers listeners, commands and reload hooks, before the
 * subclass hook and optional metrics. onDisable runs the subclass hook, stops metrics and closes
 * any connection opened by initDatabase.
 */
package net.zenvanor.vortexgens.core;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.zenvanor.vinject.annotation.yaml.YamlConfiguration;
import net.zenvanor.vinject.di.ConfigurationContainer;
import net.zenvanor.vinject.di.DependencyContainer;
import net.zenvanor.vinject.scan.ClassScanner;
import net.zenvanor.vortexgens.core.command.CommandHandler;
import net.zenvanor.vortexgens.core.command.annotation.Command;
import net.zenvanor.vortexgens.core.hooks.internal.ReloadHook;
import net.zenvanor.vortexgens.core.text.lang.Lang;
import net.zenvanor.vortexgens.core.vinject.annotation.Api;
import net.zenvanor.vortexgens.core.vinject.annotation.RegisterListener;
import net.zenvanor.vortexgens.core.vinject.annotation.RegisterReloadHook;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.Nullable;

/** Base plug-in: scans its @Root packages at enable and sets up configurations, components, listeners and commands. */
public abstract class VortexPlugin extends JavaPlugin {

    /**
     * Set in onLoad and read through getInstance and VortexCore; null before that.
     */
    private static VortexPlugin instance;

    private final List<ReloadHook> reloadHooks = new ArrayList<>();
    private Metrics metrics;
    private Connection connection;

    public static VortexPlugin getInstance() {
        return instance;
    }

    @Override
    public final void onLoad() {
        instance = this;
        DependencyContainer.getInstance().clear();
        ConfigurationContainer.getInstance().clear(getDataFolder());
        onPluginLoad();
    }

    @Override
    public final void onEnable() {
        try {
            // A failed check logs the message and disables the plug-in before anything is scanned
            // or registered.
            verifyLicense();
        } catch (IllegalStateException e) {
            getLogger().severe(e.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        onPreComponentLoad();
        DependencyContainer container = DependencyContainer.getInstance();
        // Registered under the concrete subclass, not under VortexPlugin, so components can take
        // that class as a constructor parameter.
        container.register(getClass(), this);
        List<Class<?>> classes = ClassScanner.scan(getClass());
        // Configurations load before components so they are already registered when constructors
        // ask for them.
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(YamlConfiguration.class)) {
                ConfigurationContainer.getInstance().load(type);
            }
        }
        Lang.load(this);
        container.loadComponents(classes);
        // Fills the plug-in's own @Inject fields once the components exist.
        container.inject(this);
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Api.class)) {
                container.injectStatic(type);
            }
        }
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(RegisterListener.class) && DependencyContainer.isLoadable(type)) {
                // Listeners and commands are made with create, so each gets a new instance that
                // replaces any one already registered under the same class.
                getServer().getPluginManager().registerEvents((Listener) container.create(type), this);
            }
        }
        for (Class<?> type : classes) {
            Command command = type.getAnnotation(Command.class);
            if (command != null) {
                // The plug-in name is the fallback prefix under which the command map also files
                // the command.
                Bukkit.getCommandMap().register(getName(), new CommandHandler(command, container.create(type)));
            }
        }
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(RegisterReloadHook.class) && ReloadHook.class.isAssignableFrom(type)) {
                // A hook that already has a registered instance, such as a component, is reused so
                // reload reaches that same object.
                Object hook = container.getDependencyOrNull(type);
                reloadHooks.add((ReloadHook) (hook != null ? hook : container.create(type)));
            }
        }
        onPluginEnable();
        Integer bstatsId = getBstatsPluginId();
        if (bstatsId != null) {
            metrics = new Metrics(this, bstatsId);
        }
    }

    @Override
    public final void onDisable() {
        // Subclass cleanup runs before metrics stop and the connection closes, so it can still use
        // the database.
        onPluginDisable();
        if (metrics != null) {
            metrics.shutdown();
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            getLogger().warning("Cannot close the database: " + e.getMessage());
        }
    }

    /** Runs every registered reload hook. */
    public void reload() {
        reloadHooks.forEach(ReloadHook::onReload);
    }

    /** Opens SQLite at database.db in the data folder and registers the connection. */
    protected void initDatabase() {
        File folder = getDataFolder();
        folder.mkdirs();
        try {
            // Needs a SQLite JDBC driver on the class path; a failure surfaces as
            // IllegalStateException.
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "database.db").getAbsolutePath());
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot open the database", e);
        }
        // Components can take a Connection parameter only if this runs before they are created,
        // for example in onPreComponentLoad.
        DependencyContainer.getInstance().register(Connection.class, connection);
    }

    /**
     * Throwing IllegalStateException stops onEnable; its message is logged as severe.
     */
    protected abstract void verifyLicense() throws IllegalStateException;

    public void onPluginLoad() {
    }

    public void onPreComponentLoad() {
    }

    public void onPluginEnable() {
    }

    public void onPluginDisable() {
    }

    /**
     * Returning an id turns on bStats metrics at the end of onEnable.
     */
    protected @Nullable Integer getBstatsPluginId() {
        return null;
    }
}
