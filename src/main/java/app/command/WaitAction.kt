package app.command

import action.Action

/**
 * Waits [delayMs] milliseconds of script time, then completes; with no delay it completes on the
 * next tick.
 */
open class WaitAction(private val delayMs: Long = 0L) : Action() {
    private var elapsedMs = 0f

    override fun update(dt: Float) {
        super.update(dt)
        // dt is in seconds; time builds up as float milliseconds to compare with delayMs.
        elapsedMs += dt * 1000f
        // A zero delay passes on the first update, so it still lasts one tick.
        if (elapsedMs >= delayMs) {
            complete()
        }
    }

    override fun describe(): String = "wait($delayMs)"
}

typealias WaitCommand = WaitAction

/** A wait given in whole seconds. */
fun DelayAction(seconds: Int): WaitAction = WaitAction(seconds * 1000L)
