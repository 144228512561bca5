/*
 * Pairs two ScriptArenaActor scripts into a battle in which each script's only partner is the
 * other. The scripts are either given directly or, with the SpineActor constructor, taken from the
 * two actors' current scripts when injectAI runs, so injectAI must come before anything that reads
 * a or b. injectAI installs thinkingA and thinkingB as the scripts' AI, hooks their onFinish lists
 * and starts command queues as StartMode says. An interrupted finish ends the whole battle through
 * finish(), which resets both scripts and may run only once.
 */
package arena

import logging.ErrorLogger
import rs.core.debug
import spine.actor.SpineActor

abstract class ArenaBattle {
    /**
     * Chooses which command queues injectAI resets and starts: BOTH starts both sides, A or B
     * starts only that side, and NONE starts neither.
     */
    enum class StartMode { BOTH, A, B, NONE }

    /**
     * Set once by finish(); the onFinish handlers read it so nothing is reset again after the
     * battle has ended.
     */
    private var finished: Boolean = false
    private var injected: Boolean = false

    /**
     * Becomes true when either script finishes with isInterrupted, and is never set back to false.
     */
    private var interrupted = false
    /**
     * With the SpineActor constructor these are assigned only in injectAI; reading them earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var a: ScriptArenaActor
    lateinit var b: ScriptArenaActor
    /**
     * Null when the script constructor is used, so injectAI keeps the scripts it was given.
     */
    private var actorA: SpineActor? = null
    private var actorB: SpineActor? = null
    private var startMode: StartMode = StartMode.BOTH

    constructor(actorA: SpineActor, actorB: SpineActor, startNow: StartMode) {
        this.actorA = actorA
        this.actorB = actorB
        startMode = startNow
    }

    constructor(scriptA: ScriptArenaActor, scriptB: ScriptArenaActor, startNow: StartMode) {
        this.a = scriptA
        this.b = scriptB
        startMode = startNow
    }

    protected open fun onBeforeStart() {}
    protected open fun onInjected() {}

    /** One side's AI has ended (ArenaScript.endAi). */
    open fun onAiEnded() {}

    fun isInterrupted() = interrupted
    fun isFinished() = finished
    fun isInjected() = injected

    abstract fun thinkingA(n: ScriptArenaActor)
    abstract fun thinkingB(n: ScriptArenaActor)

    open fun finish() {
        // A second call throws IllegalStateException.
        check(!this.finished)
        finished = true
        onBeforeStart()
        resetScript(a)
        resetScript(b)
    }

    fun injectAI() {
        injected = true

        // Local copies let the null check smart-cast these mutable properties.
        val actorA = this.actorA
        val actorB = this.actorB
        if (actorA != null && actorB != null) {
            a = actorA.getCurrentScript() as ScriptArenaActor
            b = actorB.getCurrentScript() as ScriptArenaActor
        }

        // Each script's partners are then only the opposing script.
        a.getPartners().clear()
        b.getPartners().clear()

        a.getPartners().add(b)
        b.getPartners().add(a)

        onInjected()


        debug("a.injectAI(), a.id=${a.id}")
        debug("b.injectAI(), b.id=${b.id}")

        // Ids containing "goTarget" log both ids and activities to ErrorLogger, then throw
        // IllegalStateException before any AI is installed.
        if( a.id.contains("goTarget") || b.id.contains("goTarget") ) {
            ErrorLogger.putValue("a.id", a.id)
            ErrorLogger.putValue("b.id", b.id)
            ErrorLogger.putValue("a.activity", a.arenaActor.activity)
            ErrorLogger.putValue("b.activity", b.arenaActor.activity)
            error("Unexpected script")
        }
        a.injectAi( this, this::thinkingA)
        b.injectAi( this, this::thinkingB)

        // An interrupted finish of a ends the whole battle; a normal finish resets only a while
        // the battle goes on.
        a.onFinish.add {
            if (a.isInterrupted) interrupted = true
            if (!finished) {
                if (a.isInterrupted) {
                    finish()
                } else {
                    resetScript(a)
                }
            }
        }

        // Tests the battle-wide flag, so an earlier interruption of a also makes b's finish end
        // the battle; otherwise only b is reset.
        b.onFinish.add {
            if (b.isInterrupted) interrupted = true
            if (!finished) {
                if (interrupted) {
                    finish()
                } else {
                    resetScript(b)
                }
            }
        }

        when (startMode) {
            StartMode.BOTH -> {
                a.commandQueue.reset()
                b.commandQueue.reset()
                a.commandQueue.start()
                b.commandQueue.start()
            }
            StartMode.A -> {
                a.commandQueue.reset()
                a.commandQueue.start()
            }
            StartMode.B -> {
                b.commandQueue.reset()
                b.commandQueue.start()
            }
            StartMode.NONE -> {
                // nothing
            }
        }
    }

    /**
     * Clears pseudo-Z to NaN and detaches the actor from any parent. When this battle's thinking
     * function is still the script's current AI, it also stops that AI, resets the queue and
     * restarts it if autoStart is set. Partners are cleared in every case.
     */
    private fun resetScript(n: ScriptArenaActor) {
        n.arenaActor.setPseudoZ(Float.NaN)
        if (n.arenaActor.hasParentActor()) {
            n.arenaActor.detachFromParent()
        }
        if (n.stopAiIfCurrent(if (n == a) ::thinkingA else ::thinkingB)) {
            n.commandQueue.reset()
            if (n.autoStart) n.commandQueue.start()
        }
        n.getPartners().clear()
    }
}
