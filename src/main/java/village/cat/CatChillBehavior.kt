package village.cat

import arena.ActivityResult
import animal.behavior.Pose
import groom.GroomCommand
import helpers.ActivityHelpers
import sit.SitCommand
import kotlin.random.Random

class CatChillBehavior : CatActorBase("CatChill") {

    private var chillEnabled: Boolean = true

    private var chillChance: Float = 0.5f

    override fun onActivityRequest(activityId: String): ActivityResult {
        return ActivityResult.PASS
    }

    override fun onQueueEmpty() {
        // Sit and groom are equally likely each time the queue empties.
        ActivityHelpers.pickWeighted(0.5f to { addActivity(SitCommand()) }, 0.5f to { addActivity(GroomCommand()) })
        // With the default chillChance of 0.5, about half of these refills also schedule the
        // behavior to finish.
        if (Random.nextFloat() < chillChance) {
            finishLater()
        }
    }

    override fun doStart() {
        // Settling down is only tried from a standing pose, at most half the time.
        if (chillEnabled && cat.pose == Pose.STAND && Random.nextFloat() < 0.5f) {
            addActivity(CatSettleDown())
        }
    }

    fun setChillEnabled(chillEnabled: Boolean) {
        this.chillEnabled = chillEnabled
    }
}
