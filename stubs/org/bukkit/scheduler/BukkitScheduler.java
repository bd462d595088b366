// Заглушка Bukkit API: синхронные задачи ждут поток сервера, асинхронные идут в других потоках.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Queue<Runnable> syncTasks = new ConcurrentLinkedQueue<>();
    private final ExecutorService asyncTasks = Executors.newCachedThreadPool();

    /**
     * Returns no task handle here, unlike Bukkit, which returns a BukkitTask.
     */
    public void runTask(JavaPlugin plugin, Runnable task) { syncTasks.add(task); }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) { asyncTasks.execute(task); }

    // Сервер зовёт после каждого шага
    public void runSyncTasks() {
        for (Runnable task; (task = syncTasks.poll()) != null; ) task.run();
    }

    public void awaitAsyncTasks() throws InterruptedException {
        asyncTasks.shutdown();
        asyncTasks.awaitTermination(1, TimeUnit.MINUTES);
    }
}
