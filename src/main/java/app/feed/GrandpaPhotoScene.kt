/*
 * Grandpa's side of the photo scene: while both actors keep the photo activity active, he plays
 * scratch_head on steps where grandma's goingActivity is photo, and otherwise queues a callback
 * that hands this PhotoBehavior to setInteraction.
 */
package app.feed

import app.command.EndCommand
import app.grandpa.BaseScene
import target.TargetCommand
import village.VillageTarget

class GrandpaPhotoScene(private val photo: PhotoBehavior) : BaseScene("grandpa-photo") {
    override fun allowsBaseAnim(baseAnim: String): Boolean = false

    override fun onThinkStep() {
        if (ownActor.isActivityActive(photo.animPrefix) && photo.grandma.isActivityActive(photo.animPrefix)) {
            if (photo.grandma.goingActivity == photo.animPrefix) play("mini_scene/scratch_head")
            else callback {
                setInteraction(photo)
            }
        } else {
            // If either actor has left the photo activity, grandpa walks to a flipped village
            // target and the script ends; onScriptFinish then re-enters the going activity.
            addActorAction(TargetCommand(VillageTarget().also { it.flipped = true }))
            addAction(EndCommand())
        }
    }

    override fun onScriptFinish() {
        grandpaActor.enterGoingActivity()
    }
}
