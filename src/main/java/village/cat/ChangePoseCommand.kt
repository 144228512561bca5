/*
 * Changes the cat's pose by inserting a chain of pose-change animations at the front of the
 * script's command queue, followed by a callback that records the new pose, and then finishing at
 * once. The pose field changes only when that callback runs, after the animations. For example,
 * with the comparisons ranking STAND, SIT, LIE and LIE_BACK upward, going from STAND to LIE_BACK
 * queues stand_to_sit, sit_to_rest and rest_to_back.
 */
package village.cat

import animal.behavior.Pose
import action.Action
import action.CallbackAction
import action.PlayCommand

class ChangePoseCommand(private val targetPose: Pose) : Action() {

    override fun onStart() {
        var current: Pose = cat.pose
        if (current === targetPose) {
            finish()
            return
        }
        val list: MutableList<Action> = ArrayList()
        if (current < targetPose) {
            if (current === Pose.STAND) {
                list.add(PlayCommand("pose_change/stand_to_sit"))
            }
            if (current <= Pose.SIT && targetPose >= Pose.LIE) {
                list.add(PlayCommand("pose_change/sit_to_rest"))
                // current is advanced after each step so the following checks see the intermediate
                // pose.
                current = Pose.LIE
            }
            if (current === Pose.LIE && targetPose === Pose.LIE_BACK) {
                list.add(PlayCommand("pose_change/rest_to_back"))
            }
        } else if (current > targetPose) {
            if (current === Pose.LIE_BACK && targetPose <= Pose.LIE) {
                list.add(PlayCommand("pose_change/back_to_rest"))
                current = Pose.LIE
            }
            if (current === Pose.LIE && targetPose <= Pose.SIT) {
                list.add(PlayCommand("pose_change/rest_to_sit"))
            }
            if (current >= Pose.SIT && targetPose === Pose.STAND) {
                list.add(PlayCommand("pose_change/sit_to_stand"))
            }
        }
        list.add(CallbackAction { setTargetPose(it) })
        script.commandQueue.insertAll(0, list)
        finish()
    }

    private fun setTargetPose(event: Action) {
        cat.pose = targetPose
    }

    val cat: CatActor
        get() = script.arenaActor as CatActor

    override val name: String = "CatChangePose"

}
