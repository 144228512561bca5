/*
 * Collects actions on one controller thread and runs them later in batches from a single posted
 * flush. enqueue() posts the flush only once until it runs. Actions added during a flush land in
 * the next batch of that same flush. remove() cancels an action by lambda identity.
 */
package rs.core.thread

import rs.core.logDebug
import logging.ErrorLogger

class Deferrer(private var threadController: ThreadController) {

    private var flushing = false
    /**
     * True while a posted flush is pending; it stops enqueue() from posting a second one.
     */
    private var scheduled = false
    private val flushAction: () -> Unit = { onFlushScheduled() }
    private var queue: MutableList<DeferredAction> = ArrayList()
    /**
     * The batch being run, so remove() can cancel entries already swapped out of queue; it is
     * empty between batches.
     */
    private var currentBatch: MutableList<DeferredAction> = ArrayList()
    private var cleared = false

    private fun runFlushAction() {
        flushAction.invoke()
    }

    private fun onFlushScheduled() {
        scheduled = false
        flush()
    }

    private fun runBatch() {
        val myNewQueue: MutableList<DeferredAction> = ArrayList()
        // Swapping in a fresh list means actions enqueued by these lambdas wait for the next batch
        // instead of extending this loop.
        var myOldQueue = queue // exchange
        queue = myNewQueue

        currentBatch = myOldQueue
        for (p in myOldQueue) {
            if (p.isCancelled) continue
            p.lambda.invoke()
        }
        myOldQueue = ArrayList()
        currentBatch = myOldQueue
    }

    private fun flush() {
        flushing = true
        var i: Int
        i = 0
        // Re-runs batches until nothing is queued, with a cap: when each action enqueues another,
        // the 121st batch sets i to 121 and breaks. More than 5 batches logs a warning.
        while (queue.size != 0) {
            i++
            runBatch()
            if (i > 120) {
                break
            }
        }
        flushing = false
        if (queue.size != 0) {
            val error = IllegalStateException("Deferrer.apply(), myQueue is not empty in the end, myQueue.length=" + queue.size)
            ErrorLogger.logError(error)
            // One extra batch runs past the cap; anything it enqueues stays queued.
            runBatch()
            logDebug("after fix, myQueue.length=" + queue.size)
        }
        if (i > 120) {
            ErrorLogger.logError(IllegalStateException("Deferrer.apply(), too many steps, program is unstable, n=$i"))
            return
        } else if (i > 5) {
            ErrorLogger.logError(IllegalStateException("Deferrer.apply(), many steps, be careful, n=$i"))
        }
    }

    fun enqueue(runnable: () -> Unit, name: String) {
        threadController.assertThread()
        val p = DeferredAction(runnable, name)
        queue.add(p)
        // During a flush no post is needed, because the while loop in flush() picks the new entry
        // up.
        if (!scheduled && !flushing) {
            scheduled = true
            threadController.postLambda(flushAction)
        }
    }

    fun scheduleFlush() {
        threadController.runOnThread { runFlushAction() }
    }

    fun remove(action: () -> Unit) {
        threadController.assertThread()
        // After clear(), removal is skipped, while later enqueue() calls still queue actions.
        if (cleared) return

        // Only the first matching entry is cancelled, both here and in queue.
        for (p in currentBatch) {
            if (action === p.lambda) {
                p.isCancelled = true
                break
            }
        }

        val index = queue.indexOfFirst { it.lambda === action }
        if (index == -1) return

        queue.removeAt(index)
    }

    fun clear() {
        cleared = true
        queue.clear()
    }

    fun postDirect(lambda: () -> Unit) {
        threadController.postLambda(lambda)
    }

    companion object
}
