/*
 * Moves an animal one level up (direction 3) or down (4). doStart queues the current level's up or
 * down animation, then a callback that sets the animal's state to the new level's kind, then
 * finish, and starts them with beginScript. Every incoming activity request gets REJECT while it
 * runs.
 */
package animal.behavior

import app.command.PlayAnimationCommand
import arena.ActivityResult
import arena.LandscapeLevel
import arena.LandscapeLevel as Location
import logging.ErrorLogger
import action.Action

class TransitionActivity(private val direction: Int) : BaseActivity("transition") {
    /**
     * Both callbacks do the same: set the state once the motion has played.
     */
    private fun setLevelAfterMotion(activity: TransitionActivity, level: Location, it: Action) {
        activity.animal.setState(level.kind)
    }

    private fun setLevelAfterMotionDown(activity: TransitionActivity, level: Location, it: Action) {
        activity.animal.setState(level.kind)
    }

    override fun onActivityRequest(activityId: String): ActivityResult = ActivityResult.REJECT

    override fun doStart() {
        // The holder level has no transitions. Up from the backyard throws, and so does a missing
        // up or down level or animation.
        check(animal.location.kind != LandscapeLevel.LevelId.holder)
        when (direction) {
            3 -> {
                if (animal.location.kind == Location.Kind.BACKYARD) {
                    ErrorLogger.addString("animal", animal.toString())
                    ErrorLogger.addString("animal.name", animal.name)
                    throw IllegalStateException("up from backyard")
                }
                val level = animal.getLocationAt(3)!!
                val anim = checkNotNull(animal.location.upAnim)
                queueActivity(PlayAnimationCommand(anim.animName, "motion", level.name, anim.looping))
                addCallback { setLevelAfterMotion(this, level, it) }
            }
            4 -> {
                val level = animal.getLocationAt(4) ?: throw IllegalStateException("down level is null, levelId=${animal.state2}, animal=${animal.name}")
                val anim = checkNotNull(animal.location.downAnim)
                queueActivity(PlayAnimationCommand(anim.animName, "motion", level.name, anim.looping))
                addCallback { setLevelAfterMotionDown(this, level, it) }
            }
            else -> throw IllegalStateException("Unexpected direction=$direction")
        }
        // the motion and the level change are the whole transition: it ends once they have run
        addCallback { finish() }
        beginScript()
    }
}
