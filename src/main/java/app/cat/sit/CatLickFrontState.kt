/*
 * Runs a cat behavior that puts the cat in the SIT pose on start and then plays the front-licking
 * start, loop and end animations, with walkSpeed set to 0.8.
 */
package app.cat.sit

import animal.behavior.Pose
import village.CatBehaviorState
import village.cat.CatActor

class CatLickFrontState : CatBehaviorState() {

    init {
        walkSpeed = 0.8f
    }

    override fun playStart() {
        runScript(cat.createPoseActivity(Pose.SIT))
        this.playAnimation("sit/lick_front_start")
    }

    override fun playLoop() {
        this.playAnimation("sit/lick_front_loop")
    }

    override fun playEnd() {
        this.playAnimation("sit/lick_front_end")
    }

    val cat: CatActor
        get() = arenaActor as CatActor
}
