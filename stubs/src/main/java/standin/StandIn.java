// Stand-in server's test-facing entry: start, run console lines, stop; output is printed and captured.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.List;
import java.util.function.Consumer;
import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Not part of Paper: start makes the plugins folder, writes a bStats config with enabled false
 * when none exists, tees System.out, and installs a new StandInServer as Bukkit's server; run
 * sends one console line (or stops on "stop") and returns what was printed meanwhile, and stop
 * disables plug-ins in reverse order and restores System.out.
 */
public final class StandIn {
    private static volatile StandInServer server;
    private static volatile ByteArrayOutputStream capture;
    private static PrintStream original;

    private StandIn() {
    }

    static StandInServer server() { return server; }

    public static synchronized void start(Path folder, Path... extraPlugins) {
        if (server != null) stop();
        try {
            Files.createDirectories(folder.resolve("plugins"));
            Path bstats = folder.resolve("plugins/bStats/config.yml");
            if (!Files.exists(bstats)) {
                Files.createDirectories(bstats.getParent());
                Files.writeString(bstats, "enabled: false\n");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        original = System.out;
        PrintStream out = original;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                ByteArrayOutputStream c = capture;
                if (c != null) c.write(b);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                ByteArrayOutputStream c = capture;
                if (c != null) c.write(b, off, len);
            }

            @Override public void flush() { out.flush(); }
        }, true, StandardCharsets.UTF_8));
        StandInServer s = new StandInServer(folder);
        server = s;
        Bukkit.setServer(s);
        s.scheduler.callSync(() -> s.loadPlugins(extraPlugins));
        s.getLogger().info("Done: " + s.getPlugins().length + " plugins, world '" + s.world.getName() + "'");
    }

    public static String run(String line) {
        StandInServer s = server;
        if (s == null) throw new IllegalStateException("The stand-in server is not running");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        synchronized (StandIn.class) {
            capture = buf;
            try {
                if (line.trim().equals("stop")) stop();
                else s.console.handle(line);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                System.out.flush();
                capture = null;
            }
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    public static synchronized void stop() {
        StandInServer s = server;
        if (s == null) return;
        s.scheduler.callSync(s::disableAll);
        s.scheduler.shutdown();
        s.closeLoaders();
        server = null;
        s.getLogger().info("Stopped");
        System.setOut(original);
    }

    static boolean running() { return server != null; }

    public static void registerConsoleCommand(String word, Consumer<String[]> handler) {
        server.consoleCommands.put(word.toLowerCase(), handler);
    }

    static void out(String line) { System.out.println(line); }

    static String strip(String s) { return s == null ? "" : s.replaceAll("§[0-9a-fk-orxA-FK-ORX]", ""); }

    static String describe(ItemStack i) {
        StringBuilder sb = new StringBuilder(i.getType() + " x" + i.getAmount());
        ItemMeta m = i.hasItemMeta() ? i.getItemMeta() : null;
        if (m != null && m.hasDisplayName()) sb.append(' ').append(strip(m.getDisplayName()));
        if (m != null && m.hasLore()) for (String l : m.getLore()) sb.append(" | ").append(strip(l));
        return sb.toString();
    }
}
