package village.cat

import animal.behavior.Pose
import kotlin.random.Random

/**
 * A standing cat settles down: it sits, or lies down to rest.
 */
class CatSettleDown : CatActorBase("CatSettleDown") {
    override fun playSequence() {
        // Even odds of sitting or lying.
        setPose(if (Random.nextBoolean()) Pose.SIT else Pose.LIE)
        finishLater()
    }
}
