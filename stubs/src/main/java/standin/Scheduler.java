// Stand-in for Paper's scheduler: a main thread at 20 ticks a second for sync tasks, a pool for async ones.
package standin;

import java.util.Map;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.*;

public class Scheduler implements BukkitScheduler {
    final Thread main = new Thread(this::loop, "Server thread");
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final Map<Integer, Task> tasks = new ConcurrentSkipListMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread");
        t.setDaemon(true);
        return t;
    });
    private final Object tickLock = new Object();
    private volatile boolean running = true;
    private volatile long tick, done;

    Scheduler() {
        main.setDaemon(true);
        main.start();
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            next += 50_000_000L;
            long wait;
            while (running && (wait = next - System.nanoTime()) > 0) {
                try {
                    Runnable r = queue.poll(wait, TimeUnit.NANOSECONDS);
                    if (r != null) r.run();
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (System.nanoTime() - next > 1_000_000_000L) next = System.nanoTime();
            tick++;
            for (Task t : tasks.values()) {
                if (t.next > tick) continue;
                if (t.period > 0) t.next = tick + t.period;
                else tasks.remove(t.id);
                if (t.sync) t.run();
                else pool.execute(t::run);
            }
            synchronized (tickLock) {
                done = tick;
                tickLock.notifyAll();
            }
        }
    }

    void callSync(Runnable r) {
        if (Thread.currentThread() == main || !running) {
            r.run();
            return;
        }
        CompletableFuture<Void> f = new CompletableFuture<>();
        queue.add(() -> {
            try {
                r.run();
                f.complete(null);
            } catch (Throwable e) {
                f.completeExceptionally(e);
            }
        });
        f.join();
    }

    void awaitTick() {
        long target = tick + 1;
        synchronized (tickLock) {
            while (running && done < target) {
                try {
                    tickLock.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    void async(Runnable r) {
        pool.execute(r);
    }

    void shutdown() {
        running = false;
        queue.add(() -> { });
        try {
            main.join(2000);
            pool.shutdown();
            if (!pool.awaitTermination(2, TimeUnit.SECONDS)) pool.shutdownNow();
        } catch (InterruptedException ignored) {
        }
    }

    boolean isMain() { return Thread.currentThread() == main; }

    private BukkitTask add(Plugin plugin, Runnable r, long delay, long period, boolean sync) {
        if (plugin == null || r == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task t = new Task(ids.incrementAndGet(), plugin, r, tick + Math.max(delay, 1), period, sync);
        tasks.put(t.id, t);
        return t;
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, 0, -1, true); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1, true); }
    /**
     * A period of zero or less becomes 1 here and in the async timer below, so a negative period
     * repeats every tick; Bukkit also turns 0 into 1 but runs a task with any negative period only
     * once.
     */
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, Math.max(period, 1), true); }
    @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return add(p, r, 0, -1, false); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, Math.max(period, 1), false); }

    @Override
    public void cancelTask(int id) {
        Task t = tasks.remove(id);
        if (t != null) t.cancelled = true;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task t : tasks.values()) if (t.owner == plugin) cancelTask(t.id);
    }


    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable body;
        final long period;
        final boolean sync;
        volatile long next;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable body, long next, long period, boolean sync) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.next = next;
            this.period = period;
            this.sync = sync;
        }

        void run() {
            if (cancelled) return;
            try {
                body.run();
            } catch (Throwable e) {
                owner.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getDescription().getFullName() + " generated an exception", e);
            }
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelTask(id); }
    }
}
