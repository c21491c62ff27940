// Stand-in for LuckPerms: the real API in memory; every user is in group "default", more come from "lp user <player> parent add <group>".
package standin.plugins;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BiFunction;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import standin.StandIn;

public class LuckPermsStandIn extends JavaPlugin {
    private final Map<UUID, Set<String>> groups = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        // getUser gives a user for any UUID, unlike LuckPerms, whose UserManager returns null for
        // a user that is not loaded.
        UserManager users = proxy(UserManager.class, "UserManager", (m, a) -> m.equals("getUser") ? user((UUID) a[0]) : null);
        LuckPerms api = proxy(LuckPerms.class, "LuckPerms", (m, a) -> m.equals("getUserManager") ? users : null);
        provider("register", api);
        Bukkit.getServicesManager().register(LuckPerms.class, api, this, ServicePriority.Normal);
        StandIn.registerConsoleCommand("lp", this::lp);
    }

    @Override
    public void onDisable() {
        provider("unregister");
    }

    private Set<String> groups(UUID uuid) {
        return groups.computeIfAbsent(uuid, k -> new CopyOnWriteArraySet<>(List.of("default")));
    }

    private User user(UUID uuid) {
        return proxy(User.class, "User(" + uuid + ")", (m, a) -> m.equals("getNodes") && a.length == 1 && a[0] == NodeType.INHERITANCE
                ? groups(uuid).stream().map(LuckPermsStandIn::inheritance).toList() : null);
    }

    private static InheritanceNode inheritance(String group) {
        return proxy(InheritanceNode.class, "InheritanceNode(group." + group + ")", (m, a) -> m.equals("getGroupName") ? group : null);
    }

    // A proxy answering the calls its handler knows (non-null results) and Object's methods; anything else is unsupported.
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, String name, BiFunction<String, Object[], Object> handler) {
        // Only the few methods the handlers answer work; every other API call throws, where real
        // LuckPerms implements them.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            switch (method.getName()) {
                case "toString": return name;
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == a[0];
                default:
                    Object result = handler.apply(method.getName(), a);
                    if (result == null) throw new UnsupportedOperationException("Stand-in LuckPerms: " + type.getSimpleName() + "." + method.getName());
                    return result;
            }
        });
    }

    private static void provider(String method, Object... args) {
        try {
            Method m = LuckPermsProvider.class.getDeclaredMethod(method, args.length == 0 ? new Class<?>[0] : new Class<?>[]{LuckPerms.class});
            m.setAccessible(true);
            m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void lp(String[] args) {
        if (args.length != 5 || !args[0].equals("user") || !args[2].equals("parent") || !args[3].equals("add")) {
            System.out.println("Usage: lp user <player> parent add <group>");
            return;
        }
        Player player = Bukkit.getPlayerExact(args[1]);
        if (player == null) {
            System.out.println("No player " + args[1]);
            return;
        }
        Set<String> set = groups(player.getUniqueId());
        set.add(args[4].toLowerCase(Locale.ROOT));
        System.out.println(player.getName() + " groups: " + String.join(", ", set));
    }
}
