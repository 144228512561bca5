/*
 * Keeps a cat sitting: the SIT pose is set on start, and each loop plays a random sit track, then
 * waits.
 */
package app.cat.sit

import animal.behavior.Pose
import kotlin.random.Random
import village.CatBehaviorState
import village.cat.CatActor

class CatSitState : CatBehaviorState() {

    init {
        walkSpeed = 0.5f
    }

    override fun playStart() {
        runScript(cat.createPoseActivity(Pose.SIT))
    }

    override fun playLoop() {
        this.playAnimation(CatActor.getSitTracks().random())
        // Random.nextFloat() lies in [0, 1) and toLong truncates, so the wait ranges from 0 to
        // 4999.
        this.waitFor((5000 * Random.nextFloat()).toLong())
    }

    val cat: CatActor
        get() = arenaActor as CatActor
}
