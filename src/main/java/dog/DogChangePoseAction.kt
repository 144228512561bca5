/*
 * Turns a requested pose into a chain of pose_change animations. onStart moves an intermediate
 * pose one step at a time from the dog's current pose toward the target and collects one animation
 * for each step. It then adds a callback that records the new pose. The whole chain goes to the
 * front of the script's command queue and this action finishes at once, so the queued steps, not
 * this action, take the time.
 */
package dog

import animal.behavior.Pose
import action.Action
import action.Animation
import action.CallbackAction
import action.PlayCommand

public class DogChangePoseAction(private val targetPose: Pose) : Action() {
    override val name = "DogChangePose"
    val dog: DogActor get() = script.actor as DogActor

    override fun onStart() {
        val previousPose = dog.pose
        // Already in the target pose: nothing is queued and dog.pose is left as it is.
        if (previousPose == targetPose) {
            finish()
            return
        }
        val commands = emptyList<Action>().toMutableList();
        var pose = previousPose;
        // Poses are compared by their order, and pose tracks where the previous step leaves the
        // dog so that each later check carries on from there. For example, SIT to LIE_SIDE skips
        // the STAND step and queues only sit_to_rest.
        if (pose < targetPose) {
            if (pose == Pose.STAND) {
                pose = when {
                    targetPose == Pose.LIE_ON_PAWS -> {
                        commands += Animation("pose_change/stand_to_on_paws")
                        Pose.LIE_ON_PAWS
                    }
                    targetPose == Pose.LIE -> {
                        commands += Animation("pose_change/stand_to_lie")
                        Pose.LIE
                    }
                    else -> {
                        commands += Animation("pose_change/stand_to_sit")
                        Pose.SIT
                    }
                }
            }
            if (pose <= Pose.SIT) {
                when {
                    targetPose == Pose.LIE_ON_PAWS -> {
                        commands += Animation("pose_change/sit_to_on_paws")
                        pose = Pose.LIE_ON_PAWS
                    }
                    targetPose == Pose.LIE_SIDE -> {
                        commands += Animation("pose_change/sit_to_rest")
                        pose = Pose.LIE_SIDE
                    }
                    targetPose >= Pose.LIE -> {
                        commands += Animation("pose_change/sit_to_lie")
                        pose = Pose.LIE
                    }
                }
            }
            // On its paws, it lies down flat first on its way to its side or back.
            if (pose == Pose.LIE_ON_PAWS && targetPose > Pose.LIE_ON_PAWS) {
                commands += PlayCommand("pose_change/on_paws_to_lie")
                pose = Pose.LIE
            }
            if (pose == Pose.LIE) {
                when {
                    targetPose >= Pose.LIE_SIDE -> {
                        commands += PlayCommand("pose_change/lie_to_rest")
                        pose = Pose.LIE_SIDE
                    }
                    targetPose == Pose.LIE_ON_PAWS -> {
                        commands += PlayCommand("pose_change/lie_to_on_paws")
                        pose = Pose.LIE_ON_PAWS
                    }
                }
            }
            if (pose == Pose.LIE_SIDE && targetPose == Pose.LIE_BACK) {
                commands += PlayCommand("pose_change/rest_to_back")
            }
        } else if (pose > targetPose) {
            // Each descending check lowers pose by one step, so LIE_BACK to STAND queues
            // back_to_rest, rest_to_lie, lie_to_sit and sit_to_stand, in that order.
            if (pose == Pose.LIE_ON_PAWS && targetPose == Pose.LIE) {
                commands += PlayCommand("pose_change/on_paws_to_lie")
                pose = Pose.LIE
            }
            if (pose == Pose.LIE_BACK && targetPose <= Pose.LIE_SIDE) {
                commands += PlayCommand("pose_change/back_to_rest")
                pose = Pose.LIE_SIDE
            }
            if (pose == Pose.LIE_SIDE && targetPose <= Pose.LIE_ON_PAWS) {
                commands += PlayCommand("pose_change/rest_to_lie")
                pose = Pose.LIE
            }
            if (pose == Pose.LIE && targetPose == Pose.LIE_ON_PAWS) {
                commands += PlayCommand("pose_change/lie_to_on_paws")
            }
            // pose is set to SIT even when no sit animation was added, for example when the dog is
            // already sitting.
            if (targetPose <= Pose.SIT) {
                val anim = when {
                    pose == Pose.LIE_ON_PAWS -> "on_paws_to_sit"
                    pose == Pose.LIE_SIDE -> "rest_to_sit"
                    pose == Pose.LIE -> "lie_to_sit"
                    else -> null
                }
                if (anim != null) {
                    commands += Animation("pose_change/$anim")
                }
                pose = Pose.SIT;
            } //if targetPose <= SIT

            if (targetPose == Pose.STAND) {
                val anim = when {
                    pose == Pose.LIE_ON_PAWS -> "on_paws_to_stand"
                    pose == Pose.LIE -> "lie_to_stand"
                    else -> "sit_to_stand"
                }
                commands += Animation("pose_change/$anim")
            }
        } //else >

        // dog.pose changes only when this callback runs after the last animation, so the dog keeps
        // reporting its old pose while the chain plays.
        commands += CallbackAction { dog.pose = targetPose }
        // Index 0 makes the chain run before any commands that were already queued.
        script.commandQueue.insert(0, commands)
        finish()
    }

}
