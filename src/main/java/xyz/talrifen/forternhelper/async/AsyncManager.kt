/*
 * Runs a job off the main thread and then a follow-up on the main thread. execInMainAfterAsync
 * schedules the async part, which settles a future, and records an AsyncTask. A repeating
 * main-thread timer started in init ticks every recorded task and drops it once it is done, times
 * out or throws.
 */
package xyz.talrifen.forternhelper.async

import java.util.HashSet
import java.util.logging.Level

import org.bukkit.Bukkit
import org.bukkit.plugin.java.JavaPlugin

import java.util.concurrent.CompletableFuture

class AsyncManager(
    private val plugin: JavaPlugin,
) {

    private val tasks = HashSet<AsyncTask>()

    init {
        // This is a synchronous repeating task, so tick and syncFun run on the server main thread.
        Bukkit.getScheduler().runTaskTimer(plugin, Runnable {
            val iterator = tasks.iterator()
            while (iterator.hasNext()) {
                val asyncTaskTracker = iterator.next()
                try {
                    when (asyncTaskTracker.tick()) {
                        // continue skips the removal below, so the task is kept for the next
                        // sweep.
                        AsyncTask.Result.RUNNING -> continue
                        AsyncTask.Result.TIMEOUT -> plugin.logger.warning("Async task timed out: ${asyncTaskTracker.info}")
                        else -> {
                        }
                    }
                    // This is reached for both DONE and TIMEOUT. For DONE, tick has already run
                    // syncFun.
                    iterator.remove()
                } catch (t: Throwable) {
                    // tick rethrows a failure from asyncFun or syncFun. It is logged here and the
                    // task is dropped, so syncFun never runs after a failed asyncFun.
                    plugin.logger.log(Level.SEVERE, "Error while ticking AsyncManager", t)
                    iterator.remove()
                }
            }
        }, 0, 0)
    }

    fun execInMainAfterAsync(
        info: String,
        timeout: Int,
        asyncFun: () -> Unit,
        syncFun: () -> Unit,
    ) {
        val future = CompletableFuture<Void>()
        val asyncTask = Bukkit.getScheduler().runTaskAsynchronously(plugin, Runnable {
            try {
                asyncFun()
                future.complete(null)
            } catch (t: Throwable) {
                future.completeExceptionally(t)
            }
        })
        // timeout counts sweeps. With a timeout of 20, the task reports RUNNING for 20 sweeps and
        // times out on the 21st unless the future is done.
        tasks += AsyncTask(asyncTask.taskId, info, future, timeout, syncFun)
    }

}
