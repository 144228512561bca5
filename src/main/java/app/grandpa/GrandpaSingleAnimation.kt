/*
 * Plays one animation, given by name, as a scene and resets the track controller on finish. For
 * "sleigh/idle" it also sets the head controller to RANDOM_FORWARD. It also spaces head
 * animations: 7 to 14 s for "head" or the second HeadAnimations name, 1 s for others.
 */
package app.grandpa

import animation.HeadAnimations
import character.HeadController
import action.Animation
import util.Helpers

class GrandpaSingleAnimation(
    private val animation: String
) : BaseScene("grandpa_single_animation") {

    private val idleAnims = arrayOf("sleigh/idle")

    override fun onFinish() {
        getTrackController().reset()
    }

    override fun onStart() {
        addCommand(Animation(animation, false, true))
        if (animation == idleAnims[0]) {
            getHeadController().setMode(HeadController.Mode.RANDOM_FORWARD)
        }
        stopAnimation()
    }

    override fun getHeadAnimationDelay(headAnim: String): Float {
        if (animation == idleAnims[0]) {
            if (headAnim != HeadAnimations.names()[1] && headAnim != "head") {
                return 1f
            }
            return Helpers.randomFloat(7f, 14f)
        }
        return super.getHeadAnimationDelay(headAnim)
    }

    companion object {
    }
}
