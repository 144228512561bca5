/*
 * While both actors keep the photo activity active, grandma plays idle/0 on steps where grandpa's
 * goingActivity is that activity; once either drops it she walks to a flipped village target,
 * ends, and re-enters her going activity on finish.
 */
package app.feed

import app.command.EndCommand
import app.grandma.GrandmaScript
import target.TargetCommand
import village.VillageTarget

class GrandmaPhotoScene(private val photo: PhotoBehavior) : GrandmaScript("grandma-photo") {
    override fun allowsBaseAnim(baseAnim: String): Boolean = false
    override fun onThinkStep() {
        if (ownActor.isActivityActive(photo.animPrefix) && photo.grandpa.isActivityActive(photo.animPrefix)) {
            if (photo.grandpa.goingActivity == photo.animPrefix) play("idle/0")
        } else {
            addActorAction(TargetCommand(VillageTarget().also { it.flipped = true }))
            addAction(EndCommand())
        }
    }

    override fun onScriptFinish() {
        ownActor.enterGoingActivity()
    }

}
