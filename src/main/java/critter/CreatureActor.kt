package critter

import arena.ArenaActor
import arena.BaseArena
import spine.actor.AnimationOptions
import spine.actor.SpineActor

/**
 * A creature or machine of the village drawn by one skeleton of the "village" assets. It loads on
 * demand; reset, it stops its script and hides until a script shows it again.
 */
open class CreatureActor(arena: BaseArena, skeleton: String) : ArenaActor(arena) {
    init {
        name = skeleton
        setDirectory("village")
        setAtlasName("village")
        setSkeletonNames(arrayOf("$skeleton.skel"))
        // Hidden until a script's playLoop first shows it.
        isVisible = false
        // It can load before it is placed in the arena (a bird, the preloaded butterfly).
        renderer = arena.renderer
    }

    /** Calls [callback] once the skeleton is loaded (at once if it is); a failed load never calls it. */
    fun afterLoad(callback: () -> Unit) {
        load { callback() }
    }

    /** Shows the creature and starts [name] looped on its body track. */
    fun playLoop(name: String) {
        isVisible = true
        // Before the load finishes it is shown with no clip change; a later playLoop sets the
        // clip.
        if (isLoaded) playAnimation(0, AnimationOptions(name, true, false))
    }

    /** Plays [name] once on its body track, then [then] goes back to a loop, if given. */
    fun playOnce(name: String, then: String? = null) {
        // Does nothing before the load, and does not show the creature either.
        if (!isLoaded) return
        playAnimation(0, AnimationOptions(name, false, false))
        // Added to the same track after the one-shot, looped.
        if (then != null) playAnimation(0, AnimationOptions(then, true, true))
    }

    /** Stops the running script and hides the creature. */
    override fun reset() {
        super.reset()
        // The script is stopped after the base reset, and then the creature is hidden.
        disposeScript()
        isVisible = false
    }

    /** Runs [script] on the creature (the name the swarms' scenes use). */
    fun playScript(script: rs.lib.mp.gl.actor.ActorScript) {
        runScript(script)
    }

    /** A creature that came for one appearance leaves the arena for good. */
    fun leave() {
        // Taken off its parent first; one with no parent is only disposed.
        parent?.removeChild(this)
        dispose()
    }

    /** Hidden and with no script running: free for the next appearance. */
    val isIdleHidden: Boolean get() = !isVisible && isIdle

    /** World x of the screen side (1 left, 2 right) at depth [z], [margin] further out. */
    fun offscreenX(side: Int, z: Float, margin: Float = 150f): Float =
        arena.getProjectedSide(side, z) + if (side == 1) -margin else margin
}
