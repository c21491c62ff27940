// Stand-in for Paper's server: plug-in loading, events, services, commands, players and recipes, in memory.
package standin;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;
import java.util.jar.JarFile;
import java.util.logging.*;
import java.util.stream.Stream;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * One object serves as server, plug-in manager, services manager and command map. Plug-ins come
 * from a built-in list, then from the plugins folder and the extra paths, and are ordered by
 * dependencies, loaded and enabled in one pass. Log records go to standard output with color codes
 * removed.
 */
public class StandInServer implements Server, PluginManager, ServicesManager, CommandMap {
    public static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();
    private static final Handler HANDLER = new Handler() {
        @Override
        public void publish(LogRecord r) {
            String name = r.getLoggerName();
            StringBuilder sb = new StringBuilder("[").append(r.getLevel() == Level.WARNING ? "WARN" : r.getLevel().getName()).append("] ");
            if (name != null && !name.equals("Minecraft")) sb.append('[').append(name).append("] ");
            sb.append(r.getMessage());
            if (r.getThrown() != null) {
                StringWriter w = new StringWriter();
                r.getThrown().printStackTrace(new PrintWriter(w));
                sb.append('\n').append(w.toString().stripTrailing());
            }
            StandIn.out(StandIn.strip(sb.toString()));
        }

        @Override public void flush() { }
        @Override public void close() { }
    };
    private static final String SMELT = "IRON_ORE IRON_INGOT DEEPSLATE_IRON_ORE IRON_INGOT RAW_IRON IRON_INGOT GOLD_ORE GOLD_INGOT "
            + "DEEPSLATE_GOLD_ORE GOLD_INGOT RAW_GOLD GOLD_INGOT COPPER_ORE COPPER_INGOT RAW_COPPER COPPER_INGOT COBBLESTONE STONE SAND GLASS "
            + "DIAMOND_ORE DIAMOND EMERALD_ORE EMERALD COAL_ORE COAL LAPIS_ORE LAPIS_LAZULI REDSTONE_ORE REDSTONE NETHER_QUARTZ_ORE QUARTZ "
            + "ANCIENT_DEBRIS NETHERITE_SCRAP CLAY_BALL BRICK OAK_LOG CHARCOAL BEEF COOKED_BEEF PORKCHOP COOKED_PORKCHOP CHICKEN COOKED_CHICKEN";
    private static final Method SET_ENABLED;

    private static final Logger LOG = Logger.getLogger("Minecraft");

    static {
        LOG.setUseParentHandlers(false);
        LOG.addHandler(HANDLER);
        try {
            SET_ENABLED = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
            SET_ENABLED.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    final Path folder;
    final Scheduler scheduler = new Scheduler();
    final StandInWorld world = new StandInWorld(this, "world");
    final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    final Map<String, String> permissions = new ConcurrentHashMap<>();
    final Map<String, Consumer<String[]>> consoleCommands = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<RegisteredServiceProvider<?>> services = new CopyOnWriteArrayList<>();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final Properties userCache = new Properties();
    private final List<Loader> loaders = new ArrayList<>();
    final Console console = new Console(this);

    StandInServer(Path folder) {
        this.folder = folder;
        String[] s = SMELT.split(" ");
        for (int i = 0; i < s.length; i += 2)
            recipes.add(new FurnaceRecipe(NamespacedKey.minecraft(s[i].toLowerCase() + "_smelting"), new ItemStack(Material.valueOf(s[i + 1])), Material.valueOf(s[i]), 0.7f, 200));
        try (Reader r = Files.newBufferedReader(folder.resolve("usercache.properties"))) {
            userCache.load(r);
        } catch (IOException ignored) {
        }
        console.registerServerCommands();
    }

    public static Logger logger(String name) {
        Logger l = new Logger(name, null) { };
        l.setUseParentHandlers(false);
        l.addHandler(HANDLER);
        return l;
    }

    // Plug-in loading

    void loadPlugins(Path... extra) {
        List<JavaPlugin> loaded = new ArrayList<>();
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-builtins.txt")) {
            if (in != null) for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] w = line.trim().split("\\s+");
                if (w.length < 2 || w[0].startsWith("#")) continue;
                try {
                    Class<?> c = Class.forName(w[1]);
                    loaded.add(create(c, new PluginDescriptionFile(w[0], "1.0", w[1]), null, StandInServer.class.getClassLoader()));
                } catch (ClassNotFoundException e) {
                    getLogger().warning("Built-in stand-in plug-in " + w[0] + " is missing: " + w[1]);
                } catch (Throwable e) {
                    getLogger().log(Level.SEVERE, "Could not load built-in stand-in plug-in " + w[0], e);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object[]> found = new LinkedHashMap<>();
        List<Path> paths = new ArrayList<>();
        try (Stream<Path> s = Files.list(folder.resolve("plugins"))) {
            s.sorted().forEach(paths::add);
        } catch (IOException ignored) {
        }
        paths.addAll(List.of(extra));
        for (Path p : paths) {
            try {
                String yml = readPluginYml(p);
                if (yml == null) continue;
                PluginDescriptionFile d = new PluginDescriptionFile(new StringReader(yml));
                if (found.containsKey(d.getName()) || getPlugin(d.getName()) != null) {
                    getLogger().severe("Ambiguous plugin name '" + d.getName() + "' for " + p);
                    continue;
                }
                found.put(d.getName(), new Object[] {d, p, yml});
            } catch (Exception e) {
                getLogger().log(Level.SEVERE, "Could not load '" + p + "' in folder 'plugins'", e);
            }
        }
        while (!found.isEmpty()) {
            Object[] next = null;
            for (Object[] o : found.values()) {
                PluginDescriptionFile d = (PluginDescriptionFile) o[0];
                // Only depend and softdepend set the order, and loadbefore is not read; when every
                // remaining entry waits on another, the first is taken anyway rather than reported
                // as a circular dependency.
                if (Stream.concat(d.getDepend().stream(), d.getSoftDepend().stream()).noneMatch(found::containsKey)) {
                    next = o;
                    break;
                }
            }
            if (next == null) next = found.values().iterator().next();
            PluginDescriptionFile d = (PluginDescriptionFile) next[0];
            found.remove(d.getName());
            List<String> missing = d.getDepend().stream().filter(n -> getPlugin(n) == null).toList();
            if (!missing.isEmpty()) {
                getLogger().severe("Could not load '" + next[1] + "' in folder 'plugins': Unknown dependency " + missing);
                continue;
            }
            try {
                Path p = (Path) next[1];
                Loader loader = new Loader(p.toUri().toURL(), StandInServer.class.getClassLoader(), loaders);
                loaders.add(loader);
                readPermissions((String) next[2]);
                loaded.add(create(Class.forName(d.getMain(), true, loader), d, p.toFile(), loader));
            } catch (Throwable e) {
                getLogger().log(Level.SEVERE, "Could not load '" + next[1] + "' in folder 'plugins'", e);
            }
        }
        for (JavaPlugin p : loaded) {
            try {
                getLogger().info("Loading " + p.getDescription().getFullName());
                p.onLoad();
            } catch (Throwable e) {
                getLogger().log(Level.SEVERE, "Error initializing plugin " + p.getName(), e);
            }
        }
        // All plug-ins are enabled together right after onLoad, with no split between startup and
        // post-world load order as Bukkit makes.
        for (JavaPlugin p : loaded) enablePlugin(p);
    }

    private static String readPluginYml(Path p) throws IOException {
        // A folder holding plugin.yml is loaded as a plug-in here, whereas Bukkit's plug-in loader
        // takes only jar files.
        if (Files.isDirectory(p)) {
            Path y = p.resolve("plugin.yml");
            return Files.exists(y) ? Files.readString(y) : null;
        }
        if (!p.toString().endsWith(".jar")) return null;
        try (JarFile jar = new JarFile(p.toFile())) {
            var e = jar.getEntry("plugin.yml");
            if (e == null) throw new IOException("Jar does not contain plugin.yml");
            try (InputStream in = jar.getInputStream(e)) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }

    private void readPermissions(String yml) {
        // A permission without a default gets op here; the plugin.yml default-permission value is
        // not consulted.
        if (new Yaml().load(yml) instanceof Map<?, ?> m && m.get("permissions") instanceof Map<?, ?> perms)
            perms.forEach((k, v) -> permissions.put(k.toString().toLowerCase(), v instanceof Map<?, ?> pm && pm.get("default") != null ? pm.get("default").toString().toLowerCase() : "op"));
    }

    private JavaPlugin create(Class<?> c, PluginDescriptionFile d, File file, ClassLoader loader) throws ReflectiveOperationException {
        PENDING.set(new Object[] {d, folder.resolve("plugins").resolve(d.getName()).toFile(), file, loader});
        try {
            JavaPlugin p = c.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
            plugins.add(p);
            return p;
        } finally {
            PENDING.remove();
        }
    }

    void enablePlugin(JavaPlugin p) {
        if (p.isEnabled()) return;
        getLogger().info("Enabling " + p.getDescription().getFullName());
        try {
            // No PluginEnableEvent is fired here, and disablePlugin fires no PluginDisableEvent
            // either, unlike Bukkit.
            SET_ENABLED.invoke(p, true);
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Error occurred while enabling " + p.getDescription().getFullName() + " (Is it up to date?)", cause(e));
            disablePlugin(p);
        }
    }

    private static Throwable cause(Throwable e) { return e instanceof InvocationTargetException i ? i.getCause() : e; }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            SET_ENABLED.invoke(plugin, false);
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), cause(e));
        }
        scheduler.cancelTasks(plugin);
        unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    void disableAll() {
        List<JavaPlugin> l = new ArrayList<>(plugins);
        for (int i = l.size() - 1; i >= 0; i--) disablePlugin(l.get(i));
    }

    void closeLoaders() {
        for (Loader l : loaders) {
            try {
                l.close();
            } catch (IOException ignored) {
            }
        }
    }

    static final class Loader extends URLClassLoader {
        private final List<Loader> others;

        Loader(URL url, ClassLoader parent, List<Loader> others) {
            super(new URL[] {url}, parent);
            this.others = others;
        }

        /** As on Paper, a class not in this plug-in is looked for in the other plug-ins' own jars. */
        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                for (Loader other : others) {
                    if (other == this) continue;
                    try {
                        return other.findOwnClass(name);
                    } catch (ClassNotFoundException ignored) {
                    }
                }
                throw e;
            }
        }

        private Class<?> findOwnClass(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }

        @Override public URL getResource(String name) { return findResource(name); }
        @Override public Enumeration<URL> getResources(String name) throws IOException { return findResources(name); }
    }

    // PluginManager

    @Override public Plugin getPlugin(String name) { return plugins.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    @Override public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }
    @Override public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }

    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous() == isPrimaryThread())
            throw new IllegalStateException(event.getEventName() + " may only be triggered " + (event.isAsynchronous() ? "asynchronously." : "synchronously."));
        for (RegisteredListener r : event.getHandlers().getRegisteredListeners()) {
            if (!r.getPlugin().isEnabled()) continue;
            try {
                r.callEvent(event);
            } catch (Throwable e) {
                getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.getPlugin().getDescription().getFullName(), e);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new HashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            handlers(m.getParameterTypes()[0]).register(new RegisteredListener(listener, m, h.priority(), plugin, h.ignoreCancelled()));
        }
    }

    private static HandlerList handlers(Class<?> c) {
        for (Class<?> k = c; k != null && k != Event.class; k = k.getSuperclass()) {
            try {
                Method m = k.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new IllegalPluginAccessException(e.toString());
            }
        }
        throw new IllegalPluginAccessException("Unable to find handler list for event " + c.getName() + ". Static getHandlerList method required!");
    }

    // ServicesManager

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // No ServiceRegisterEvent is fired, and unregisterAll fires no unregister event, unlike
        // Bukkit.
        services.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override public void unregisterAll(Plugin plugin) { services.removeIf(r -> r.getPlugin() == plugin); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<?> best = null;
        for (RegisteredServiceProvider<?> r : services)
            if (r.getService() == service && (best == null || r.getPriority().compareTo(best.getPriority()) > 0)) best = r;
        return (RegisteredServiceProvider<T>) best;
    }

    // CommandMap

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        // Unlike Bukkit's command map, this calls neither Command.register with the map nor
        // setLabel, and the main label does not take over a name held only by another command's
        // alias.
        String prefix = fallbackPrefix.toLowerCase().trim();
        String label = command.getName().toLowerCase().trim();
        commands.put(prefix + ":" + label, command);
        boolean registered = commands.putIfAbsent(label, command) == null;
        for (String alias : command.getAliases()) {
            commands.put(prefix + ":" + alias.toLowerCase(), command);
            commands.putIfAbsent(alias.toLowerCase(), command);
        }
        return registered;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        if (args.length == 0) return false;
        String label = args[0].toLowerCase();
        Command target = getCommand(label);
        if (target == null) return false;
        // Exceptions from execute reach the caller unwrapped, where Bukkit wraps them in a
        // CommandException.
        target.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        return true;
    }

    @Override public Command getCommand(String name) { return commands.get(name.toLowerCase()); }

    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        int space = cmdLine.indexOf(' ');
        // Labels are offered without checking the sender's permission, which Bukkit's command map
        // does check.
        if (space < 0) return commands.keySet().stream().filter(k -> !k.contains(":") && k.startsWith(cmdLine.toLowerCase())).sorted().toList();
        Command target = getCommand(cmdLine.substring(0, space));
        return target == null ? null : target.tabComplete(sender, cmdLine.substring(0, space), cmdLine.substring(space + 1).split(" ", -1));
    }

    // Server

    @Override public String getName() { return "StandIn"; }
    @Override public String getVersion() { return "standin-1.0 (MC: 1.21.1)"; }
    @Override public String getBukkitVersion() { return "1.21.1-R0.1-SNAPSHOT"; }
    @Override public boolean getOnlineMode() { return false; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players); }
    @Override public Player getPlayerExact(String name) { return players.stream().filter(p -> p.name.equalsIgnoreCase(name)).findFirst().orElse(null); }
    @Override public Player getPlayer(UUID id) { return players.stream().filter(p -> p.uuid.equals(id)).findFirst().orElse(null); }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        return players.stream().filter(p -> p.name.toLowerCase().startsWith(name.toLowerCase()))
                .min((a, b) -> a.name.length() - b.name.length()).orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        if (p != null) return p;
        String name = userCache.getProperty(id.toString());
        return new OfflinePlayer() {
            @Override public String getName() { return name; }
            @Override public UUID getUniqueId() { return id; }
            @Override public boolean isOnline() { return false; }
        };
    }

    StandInPlayer join(String name, boolean op) {
        StandInPlayer p = new StandInPlayer(world, name, op);
        players.add(p);
        userCache.setProperty(p.uuid.toString(), name);
        try (var w = Files.newBufferedWriter(folder.resolve("usercache.properties"))) {
            userCache.store(w, null);
        } catch (IOException e) {
            getLogger().warning("Could not save usercache: " + e);
        }
        return p;
    }

    @Override public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    @Override public List<World> getWorlds() { return List.of(world); }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public Scheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return this; }
    @Override public CommandMap getCommandMap() { return this; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        try {
            if (dispatch(sender, commandLine)) return true;
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "' for " + sender.getName(), e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return false;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0 || size < 9 || size > 54) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new StandInInventory(owner, size, title);
    }

    @Override public boolean isPrimaryThread() { return scheduler.isMain(); }
    @Override public Logger getLogger() { return LOG; }
    @Override public Iterator<Recipe> recipeIterator() { return List.copyOf(recipes).iterator(); }
}
