// Stand-in for Paper's API: only the members this project calls.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();
    private volatile RegisteredListener[] handlers = new RegisteredListener[0];

    public HandlerList() {
        ALL.add(this);
    }

    /**
     * Registering the same RegisteredListener twice adds it twice in this stub; Bukkit's
     * HandlerList throws IllegalStateException instead.
     */
    public synchronized void register(RegisteredListener listener) {
        List<RegisteredListener> l = new ArrayList<>(List.of(handlers));
        l.add(listener);
        l.sort(Comparator.comparing(RegisteredListener::getPriority));
        handlers = l.toArray(new RegisteredListener[0]);
    }

    public synchronized void unregister(Listener listener) {
        handlers = List.of(handlers).stream().filter(r -> r.getListener() != listener).toArray(RegisteredListener[]::new);
    }

    public synchronized void unregister(Plugin plugin) {
        handlers = List.of(handlers).stream().filter(r -> r.getPlugin() != plugin).toArray(RegisteredListener[]::new);
    }

    public RegisteredListener[] getRegisteredListeners() { return handlers; }
    public static void unregisterAll(Plugin plugin) { for (HandlerList h : ALL) h.unregister(plugin); }
    public static void unregisterAll(Listener listener) { for (HandlerList h : ALL) h.unregister(listener); }
}
