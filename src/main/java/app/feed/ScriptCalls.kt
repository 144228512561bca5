package app.feed

import action.Action
import arena.ArenaActor
import arena.ArenaScript
import rs.lib.mp.gl.actor.Actor2d
import script.ActionEvent
import spine.actor.AnimationOptions

// The queueing calls the two-actor scenes make on either partner's script, whatever its kind.

fun ArenaScript.addAction(cmd: Action) = add(cmd)
fun ArenaScript.addCommand(cmd: Action) = add(cmd)
fun ArenaScript.enqueueTask(script: ActionEvent) = add(script)

/** Puts [cmd] at the head of the waiting commands, so it runs next. */
fun ArenaScript.insertCommand(cmd: Action) = getCommandQueue().push(cmd)
/**
 * A script is wrapped in a ScriptCommand, so it too runs next.
 */
fun ArenaScript.insertCommand(script: ActionEvent) = getCommandQueue().push(action.ScriptCommand(script))

/**
 * All these names queue the same addPlay; none of them plays at once.
 */
fun ArenaScript.play(name: String) = addPlay(name)
fun ArenaScript.playAnimation(name: String) = addPlay(name)
fun ArenaScript.setAnimation(name: String) = addPlay(name)
fun ArenaScript.queueAnimation(name: String) = addPlay(name)
fun ArenaScript.queueAnim(name: String) = addPlay(name)
fun ArenaScript.enqueueAnim(name: String) = addPlay(name)
fun ArenaScript.enqueueAnimOnce(name: String) = addPlay(name)

fun ArenaScript.callback(cb: (Action) -> Unit) = addCallback(cb)

fun ArenaScript.getArenaActor(): ArenaActor = arenaActor

// A script's actor, as the scenes ask it about the activity it is in.
fun Actor2d.isActivityActive(name: String?): Boolean = (this as ArenaActor).isActivityActive(name)
/**
 * Casts without a check: an Actor2d that is not an ArenaActor throws ClassCastException.
 */
fun Actor2d.resetActivityState() = (this as ArenaActor).resetActivityState()

fun ArenaScript.addActorAction(cmd: Action) = add(cmd)

// The names the milking's own command calls its script and the village's spots by.
fun Action.owner(): ArenaScript = script

val ArenaScript.scriptHelper: arena.AnimationTrackController get() = getScriptHelper()

/**
 * Plays on track 0 with the same options as playAnimation(name) below.
 */
fun spine.actor.SpineActor.startAnimation(name: String) {
    playAnimation(0, AnimationOptions(name, true))
}

fun spot.VillageSpots.spot(nodeId: Int): spot.VillageSpot = getSpot(nodeId)

var Actor2d.visible: Boolean
    get() = isVisible
    set(value) {
        isVisible = value
    }

/**
 * The same as owner(); both read the action's script.
 */
val Action.owner: ArenaScript get() = script

/**
 * The level of the actor's current model.
 */
val ArenaActor.landscapeLevel: arena.LandscapeLevel.LevelId get() = currentModel.kind

fun sound.ArenaSounds.loadSound(path: String) = getSound(path)

/**
 * loop defaults to off and volume to 1.
 */
fun arena.ArenaSoundPlayer.configureAndPlay(clip: sound.SoundClip, loop: Boolean = false, volume: Float = 1f) = configureSound(clip, loop, volume)

fun animal.behavior.GoTargetAnimal.setMotionName(name: String) {
    motionName = name
}

/** Plays [name] on the body track now. */
fun spine.actor.SpineActor.playAnimation(name: String) = playAnimation(0, AnimationOptions(name, true))
