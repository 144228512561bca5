package app.grandpa

import action.Action
import action.Animation
import rs.lib.mp.spine.SpineTrackEntry

/** Turns grandpa to face [direction] (1 left, 2 right) at once. */
open class DirectionAction(private val direction: Int) : Action() {
    override fun onStart() {
        // The direction is set and the action completes within the same start, so it takes no
        // frames.
        script.direction3 = direction
        complete()
    }
}

/** A quarter turn of grandpa through the "rotation/90" clip; reversed, he turns back. */
class Turn90 : Action() {
    private var reversed = false
    private var entry: SpineTrackEntry? = null

    fun setReversed(value: Boolean) {
        reversed = value
    }

    override fun onStart() {
        // reversed is handed to play as its last argument, which makes him turn back instead.
        entry = script.getScriptHelper().play(0, "rotation/90", false, reversed)
        // If the clip could not start, the action ends at once rather than waiting on nothing.
        if (entry == null) complete()
    }

    override fun onUpdate(dt: Float) {
        val e = entry
        // Ends when the entry reports complete, or at once if no entry was set.
        if (e == null || e.isComplete) complete()
    }
}

/** Plays the clip [name] of the animation group [group] ("all": any skin), looping when [loop]. */
class PlayAnimation(name: String, val group: String, loop: Boolean = false) : Animation(name, loop)

object SceneHelpers {
    /** Turns grandpa to face [direction]. */
    class RotateAction(direction: Int) : DirectionAction(direction)
}

/** The first step of an intro: grandpa turns back toward the house. */
class IntroStep : DirectionAction(2)

/** A short pause of grandpa's before he sets off. */
class PauseAction : app.command.WaitAction(1000L)

/** Grandpa stands idle for [seconds] seconds. */
class PlayIdleAction(seconds: Int) : app.command.WaitAction(seconds * 1000L) {
    override fun onStart() {
        // Loops "walk/0" on track 0 for the length of the wait, so 3 seconds waits 3000 ms.
        script.getScriptHelper().play(0, "walk/0", true)
    }
}
