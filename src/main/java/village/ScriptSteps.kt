package village

import animal.behavior.Animal
import animal.behavior.Pose
import arena.ArenaScript
import script.ActionEvent

/** Puts the animal straight in the pose (the special events place it before its script starts). */
fun Animal.setPose(pose: Pose) {
    // Sets the pose directly, with no script step, so the script starts from it.
    this.pose = pose
}

/**
 * Runs [script] as this script's next step, the actor doing both in one go: the run to a place
 * that a special event gives a cow or a horse, before it goes on with its own life.
 */
fun ArenaScript.addParallel(script: ActionEvent) {
    // Queued after the script's steps already added.
    add(script)
}
