package app.script

import rs.lib.mp.gl.actor.Actor

/**
 * Where a script's actor looks: at a target actor, for a while or until told otherwise, or around
 * at random. While disabled, the actor's own looking around is off.
 */
class ScriptHelper(private val script: ScriptBase) {
    enum class Target { NONE, TARGET, RANDOM }

    var mode = Target.NONE
        private set
    private var until = 0L
    private var enabled = true

    /** The actor looked at now; a timed look that has run out turns into looking around. */
    var targetActor: Actor? = null
        get() {
            // An expired look turns into looking around, or into none while disabled; this read
            // then returns null.
            if (until != 0L && script.getElapsedTime() >= until) play(if (enabled) Target.RANDOM else Target.NONE)
            return field
        }
        private set

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    /** Looks at [actor] ([Target.TARGET]) for [durationMs] (0: until told otherwise), or around. */
    fun play(target: Target, actor: Actor? = null, durationMs: Long = 0L) {
        mode = target
        // TARGET needs an actor: a null one throws IllegalStateException. Every other mode drops
        // the actor.
        targetActor = if (target == Target.TARGET) checkNotNull(actor) else null
        // 0 means no time limit; at 5000 ms elapsed, a 2000 ms look lasts until 7000.
        until = if (durationMs > 0) script.getElapsedTime() + durationMs else 0L
    }

    fun reset() {
        play(Target.NONE)
    }
}
