package app.feed

import animal.behavior.Pose
import geom.Vector2
import rs.lib.mp.gl.actor.ActorScript
import village.cat.CatActor
import village.cat.CatActorBase

// The names the cat scenes call the cat and its scripts by, on the cat's own members.

val CatActorBase.catActor: CatActor get() = cat

fun CatActorBase.pushScript(script: ActorScript) = addScriptNow(script)

/** The cat leaves the scene and goes back to its own life. */
fun CatActorBase.fallbackToDefault() = finish()

fun CatActorBase.queueAction(script: ActorScript) = addScript(script)

fun CatActorBase.setDefaultPose(pose: Pose) {
    cat.pose = pose
}

fun CatActorBase.setMovementType(pose: Pose) {
    cat.pose = pose
}

fun CatActor.setPose(pose: Pose) {
    this.pose = pose
}

fun CatActor.applyPose(pose: Pose) {
    this.pose = pose
}

fun CatActor.getScriptActor(): ActorScript? = script

fun CatActor.isHiddenFlag(): Boolean = !isVisible

/** Where grandma stands to play with the cat: 100 units right of it, level with it. */
val CatActor.targetPoint: Vector2 get() = Vector2(worldX + 100f, worldZ)

/** A script that is set but has not started yet. */
val ActorScript.isPending: Boolean get() = !isRunning && !isFinished && !isCancelled

fun Vector2.values(): FloatArray = values

/** Where the actor stands now, to stay there. */
val rs.lib.mp.gl.actor.Actor2d.navPoint: Vector2 get() = Vector2(worldX, worldZ)

/** The cat has arrived: the activity it was heading to becomes its own. */
fun CatActor.prepareActivityState() = enterGoingActivity()

/** Where grandma stands to milk the cow: 80 units to its left, just in front of it. */
val app.village.cow.CowActor.targetPosition: Vector2 get() = Vector2(worldX - 80f, worldZ - 10f)
