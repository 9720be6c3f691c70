// Stand-in for the Bukkit scheduler (no registry serves it): a task waits in the queue that the
// server's main thread runs, between typed lines.
package org.bukkit.scheduler

import org.bukkit.plugin.java.JavaPlugin
import java.util.concurrent.LinkedBlockingQueue

class BukkitScheduler {
    val tasks = LinkedBlockingQueue<Runnable>()

    fun runTask(plugin: JavaPlugin, task: Runnable) = tasks.put(task)
}
