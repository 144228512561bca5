package app.command

import action.Action
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.AnimationOptions

/**
 * Turns the actor to a direction: plays its turn animation, time-scaled by [setScale], and faces
 * the new direction when the turn has played. With no direction, or one already faced, it
 * completes at once.
 */
open class BubbleActivity : Action() {
    private var direction = 0
    private var scale = 1f
    private var entry: SpineTrackEntry? = null

    fun setDirection(value: Int) {
        direction = value
    }

    fun setFacing(value: Int) = setDirection(value)

    fun setScale(value: Float) {
        scale = value
    }

    override fun start() {
        val actor = script.arenaActor
        // Direction 0 means none was set; either way there is nothing to turn, so the actor's
        // direction is left untouched.
        if (direction == 0 || direction == actor.direction) {
            complete()
            return
        }
        val turn = actor.resolveAnimationName("turn")
        // An actor without a turn clip faces the new direction at once.
        entry = if (script.spineObject.state.hasAnimation(turn)) {
            script.getScriptHelper().playAnimation(0, AnimationOptions(turn, false, false, false, 0f, 0f, scale))
        } else null
        if (entry == null) {
            turned()
        }
    }

    override fun update(dt: Float) {
        super.update(dt)
        val e = entry
        // isFinished stops a second turned() after completion; a clip that stopped without
        // completing also ends the turn.
        if (!isFinished && (e == null || e.isComplete || !e.isPlaying)) {
            turned()
        }
    }

    private fun turned() {
        script.arenaActor.direction = direction
        complete()
    }

    override fun describe(): String = "turn($direction)"
}
