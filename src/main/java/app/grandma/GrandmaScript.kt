/*
 * Shared base for grandma's scripts. It maps her walk-end animations to hand-carry tracks, gives
 * zero transition delay and rotation/0 turns to her own animations, slows walk/start to 0.75, and
 * installs its own track controller as the script helper. That controller hooks one animation on
 * track 0 so the script is told when her direction syncs.
 */
package app.grandma

import app.anims.GrandmaAnimations
import app.script.ScriptBase
import spine.actor.AnimationOptions
import arena.AnimationTrackController
import arena.ArenaScript
import rs.lib.mp.spine.SpineTrackEntry

abstract class GrandmaScript(id: String) : ScriptBase(id) {
    /**
     * Created once per script, so getScriptHelper returns the same controller on every call.
     */
    private val trackListener = TrackListenerAction(this)
    override fun getScriptHelper(): AnimationTrackController = trackListener

    /**
     * Casts on each access, so a script bound to another actor type throws ClassCastException
     * here; ownActor and grandmaActor read the same value.
     */
    val grandma: GrandmaActor
        get() = actor as GrandmaActor
    val ownActor: GrandmaActor get() = grandma
    val grandmaActor: GrandmaActor get() = grandma

    override fun remapAnim(baseAnim: String): String? {
        return when (baseAnim) {
            "walk/end_left" -> "tracks/hand/end/hand_carry_left"
            "walk/end_right" -> "tracks/hand/end/hand_carry_right"
            else -> super.remapAnim(baseAnim)
        }
    }

    override fun getTransitionDelay(cur: String, next: String): Float {
        return when {
            cur == GrandmaAnimations.animNames[1] -> 0f
            cur == "tracks/hand/home_out/hand_carry_right" -> 0f
            cur == "tracks/hand/home_out/hand_carry_left" -> 0f
            else -> super.getTransitionDelay(cur, next)
        }
    }

    override fun rotationAnim(walkAnim: String, z: Boolean): String? {
        return when {
            // Checked first: a milk/end name gets rotation/0 when z is true, and without z it
            // falls through to the later branches.
            walkAnim.startsWith("milk/end") && (z) -> "rotation/0"
            walkAnim in GrandmaAnimations.animNames -> if (z) "rotation/0" else null
            else -> super.rotationAnim(walkAnim, z)
        }
    }

    override fun getSpeedForAnim(type: Int, name: String): Float {
        return when (name) {
            "walk/start" -> 0.75f
            else -> super.getSpeedForAnim(type, name)
        }
    }

    inner class TrackListenerAction(script: ArenaScript) : AnimationTrackController(script) {
        override fun playAnimation(type: Int, data: AnimationOptions): SpineTrackEntry? {
            val r = super.playAnimation(type, data)
            // Only track 0 playing GrandmaAnimations.animNames[1] gets the listener, and only when
            // an entry came back; it calls onDirectionSynced(false) on listener type 2, or on type
            // 5 when the event name is flip.
            if (type == 0 && data.name == GrandmaAnimations.animNames[1] && r != null) {
                r.setListener { _, eType, _, name2 ->
                    when (eType) {
                        2 -> onDirectionSynced(false)
                        5 -> {
                            if (name2 == "flip") {
                                onDirectionSynced(false)
                            }
                        }
                    }
                }
            }
            return r
        }
    }
}
