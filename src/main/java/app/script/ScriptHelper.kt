package app.script

import rs.lib.mp.gl.actor.Actor

/**
 * Where a script's actor looks: at a target actor for a while, or around at random. While
 * disabled, the actor keeps looking where the script last told it.
 */
class ScriptHelper(private val script: ScriptBase) {
    enum class Target { NONE, TARGET, RANDOM }

    var mode = Target.NONE
        private set
    var targetActor: Actor? = null
        private set
    private var until = 0L
    private var enabled = true

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    fun isEnabled(): Boolean = enabled

    /** Looks at [actor] ([Target.TARGET]) for [durationMs] (0: until told otherwise), or around. */
    fun play(target: Target, actor: Actor? = null, durationMs: Long = 0L) {
        mode = target
        targetActor = if (target == Target.TARGET) checkNotNull(actor) else null
        until = if (durationMs > 0) script.getElapsedTime() + durationMs else 0L
    }

    /** The actor looked at now: none once a timed look has run out. */
    fun currentTarget(): Actor? {
        if (until != 0L && script.getElapsedTime() >= until) {
            play(if (enabled) Target.RANDOM else Target.NONE)
        }
        return targetActor
    }

    fun reset() {
        play(Target.NONE)
    }
}
