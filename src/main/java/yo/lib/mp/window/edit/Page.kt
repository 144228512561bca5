/*
 * Gives wizard pages a shared lifecycle. start() refuses a running page, sets isRunning, clears
 * isCancelled and calls doStart. done() and cancel() both end in finish(), which needs a running
 * page. finish() calls doFinish, clears isRunning and then sends the error, or null, to onFinish.
 * host is lateinit and must be assigned before start or any access through it.
 */
package yo.lib.mp.window.edit

import rs.core.RsError
import rs.core.event.EventLoop
import rs.core.debug
import rs.core.thread.ThreadController

abstract class Page {
    lateinit var host: EditLandscapeController
    var isRunning = false
        private set
    val onFinish = EventLoop<RsError?>()

    /** Set by cancel(), so that onFinish listeners tell a cancel from done(). */
    var isCancelled = false
        private set

    /**
     * This reads through host, so it throws until host has been assigned.
     */
    val glThreadController: ThreadController
        get() = host.win.glThreadController

    var isNextButtonRequired: Boolean = true
    var showTitle = true
    var showUpButton = true

    protected abstract fun doStart()
    protected abstract fun doFinish()

    fun cancel() {
        isCancelled = true
        finish(null)
    }

    fun done() {
        finish()
    }

    fun finish(e: RsError? = null) {
        debug("AuthorLandscape.Wizard", "finish $this")
        // A second finish throws, so late callbacks should check isRunning first.
        if (!isRunning) throw Error("Not running")
        doFinish()
        // isRunning is already false when onFinish listeners run, so a listener may call start()
        // again.
        isRunning = false
        onFinish.dispatch(e)
    }

    fun start() {
        debug("AuthorLandscape.Wizard", "start $this")
        if (isRunning) throw Error("Already running")
        isRunning = true
        isCancelled = false
        doStart()
    }
}
