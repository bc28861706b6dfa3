/*
 * Holds one async job for AsyncManager's sweep. Each tick reports it as still running, finished
 * (running syncFun), or out of ticks.
 */
package xyz.talrifen.forternhelper.async

import java.util.concurrent.CompletableFuture

class AsyncTask(
    val id: Int,
    val info: String,
    val future: CompletableFuture<Void>,
    var timeout: Int,
    val syncFun: () -> Unit,
) {

    enum class Result {
        RUNNING,
        DONE,
        TIMEOUT;
    }

    @Throws(Throwable::class)
    fun tick(): Result {
        if (future.isDone) {
            if (!future.isCompletedExceptionally) {
                syncFun.invoke()
                return Result.DONE
            }
            throw future.exceptionNow()
        }
        timeout--
        if (timeout < 0) {
            // CompletableFuture.cancel marks the future cancelled, but it does not interrupt an
            // asyncFun that is still running.
            future.cancel(true)
            return Result.TIMEOUT
        }
        return Result.RUNNING
    }

}
