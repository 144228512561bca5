/*
 * Runs a cat behavior that puts the cat in the SIT pose, then plays the back-licking start, loop
 * and end animations with walkSpeed set to 0.8; cat casts arenaActor, so the state only works on a
 * CatActor.
 */
package app.cat.sit

import animal.behavior.Pose
import kotlin.random.Random
import village.CatBehaviorState
import village.cat.CatActor

class CatLickBackState : CatBehaviorState() {

    init {
        walkSpeed = 0.8f
    }

    override fun playStart() {
        runScript(cat.createPoseActivity(Pose.SIT))
        this.playAnimation("sit/lick_back_start")
    }

    override fun playLoop() {
        this.playAnimation("sit/lick_back_loop")
    }

    override fun playEnd() {
        // Random.nextFloat() falls below 0.5 about half the time; then the fall animation plays
        // and a callback that sets the pose to STAND is added.
        if (Random.nextFloat() < 0.5f) {
            this.playAnimation("sit/lick_back_fall")
            this.addCallback { cat.pose = Pose.STAND }
        } else {
            this.playAnimation("sit/lick_back_end")
        }
    }

    val cat: CatActor
        get() = arenaActor as CatActor
}
