/*
 * Keeps a cat idling in place. Each time its queue runs dry it queues a sit or a lick and, with
 * chance chillChance, asks to finish once that step has run; on start a standing cat may first
 * settle down.
 */
package village.cat

import arena.ActivityResult
import animal.behavior.Pose
import app.cat.sit.CatLickBackState
import app.cat.sit.CatLickFrontState
import app.cat.sit.CatSitState
import kotlin.random.Random

class CatChillBehavior : CatActorBase("CatChill") {

    private var chillEnabled: Boolean = true

    private var chillChance: Float = 0.5f

    override fun onActivityRequest(activityId: String): ActivityResult {
        return ActivityResult.PASS
    }

    override fun onQueueEmpty() {
        // Sitting gets half the draws; front and back licks get a quarter each.
        if (Random.nextFloat() < 0.5f) addActivity(CatSitState()) else addActivity(if (Random.nextBoolean()) CatLickFrontState() else CatLickBackState())
        if (Random.nextFloat() < chillChance) {
            finishLater()
        }
    }

    override fun doStart() {
        if (chillEnabled && cat.pose == Pose.STAND && Random.nextFloat() < 0.5f) {
            addActivity(CatSettleDown())
        }
    }

    fun setChillEnabled(chillEnabled: Boolean) {
        this.chillEnabled = chillEnabled
    }
}
