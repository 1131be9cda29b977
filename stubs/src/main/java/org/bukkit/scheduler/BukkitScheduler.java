/*
 * The plugin argument is ignored, where Bukkit refuses tasks of a disabled plug-in, and runTask
 * runs at once on one thread, not on the next tick.
 */
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's scheduler: tasks run on the one main thread, async tasks on other threads.
 */
public class BukkitScheduler {
    private final ExecutorService main = Executors.newSingleThreadExecutor(r -> new Thread(r, "Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final AtomicInteger pending = new AtomicInteger();

    public Future<?> runTask(Plugin plugin, Runnable task) {
        return main.submit(wrap(task));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.submit(wrap(task));
    }

    private Runnable wrap(Runnable task) {
        pending.incrementAndGet();
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                Bukkit.getLogger().log(java.util.logging.Level.SEVERE, "Task failed", t);
            } finally {
                pending.decrementAndGet();
            }
        };
    }

    /** Waits, up to 20 seconds, until no task is queued or running. */
    public void awaitIdle() throws InterruptedException {
        for (int i = 0; i < 2000 && pending.get() > 0; i++) {
            Thread.sleep(10);
        }
    }

    public void shutdown() {
        main.shutdown();
        async.shutdown();
    }
}
