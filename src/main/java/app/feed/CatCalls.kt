package app.feed

import geom.Vector2
import rs.lib.mp.gl.actor.ActorScript
import village.cat.CatActor
import village.cat.CatActorBase

// The names the cat scenes call the cat and its scripts by, on the cat's own members.

val CatActorBase.catActor: CatActor get() = cat

/** A script that is set but has not started yet. */
val ActorScript.isPending: Boolean get() = !isRunning && !isFinished && !isCancelled

/** Where the actor stands now, to stay there. */
val rs.lib.mp.gl.actor.Actor2d.navPoint: Vector2 get() = Vector2(worldX, worldZ)
