// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.plugin.*;
import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private boolean isEnabled;
    private final File file;
    private final File dataFolder;
    private final ClassLoader classLoader;
    private final PluginDescriptionFile description;
    private final Server server;
    private final Logger logger;

    public JavaPlugin() {
        // Paper fills these fields from its plugin class loader and throws unless the class was
        // loaded by one; here they come from StandInServer.PENDING, which must be set before the
        // constructor runs.
        Object[] init = StandInServer.PENDING.get();
        if (init == null) throw new IllegalStateException("JavaPlugin requires the server's plugin loader");
        description = (PluginDescriptionFile) init[0];
        dataFolder = (File) init[1];
        file = (File) init[2];
        classLoader = (ClassLoader) init[3];
        server = Bukkit.getServer();
        logger = StandInServer.logger(description.getName());
    }

    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final Server getServer() { return server; }
    @Override public final boolean isEnabled() { return isEnabled; }
    @Override public Logger getLogger() { return logger; }
    @Override public final String getName() { return description.getName(); }
    protected final File getFile() { return file; }
    protected final ClassLoader getClassLoader() { return classLoader; }
    @Override public void onLoad() { }
    @Override public void onEnable() { }
    @Override public void onDisable() { }

    protected final void setEnabled(boolean enabled) {
        if (isEnabled == enabled) return;
        isEnabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public InputStream getResource(String filename) {
        try {
            URL url = classLoader.getResource(filename);
            if (url == null) return null;
            URLConnection c = url.openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
            out.getParentFile().mkdirs();
            if (out.exists() && !replace) logger.log(Level.WARNING, "Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
            else Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    @Override
    public String toString() { return description.getFullName(); }
}
