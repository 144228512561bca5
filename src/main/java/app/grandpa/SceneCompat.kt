package app.grandpa

import arena.ArenaSoundPlayer
import geom.ColorTransform
import landscape.LandscapeContext
import rs.lib.mp.gl.actor.Actor2d
import sound.SoundClip
import spine.actor.SpineActor

// The call forms grandpa's scenes use for members the engine has under other names.

/** The landscape context, the way the sound player reaches it. */
val ArenaSoundPlayer.landscapeContext: LandscapeContext
    get() = arena.landscapeContext

/** The arena's sound clip [path] ("village/float.ogg"). */
fun sound.ArenaSounds.loadSound(path: String): SoundClip = getSound(path)

/**
 * Forwards to applyTint, so distance is not used here either.
 */
fun LandscapeContext.light(ct: FloatArray, distance: Float, kind: String) {
    applyTint(ct, distance, kind)
}

/** A clip is made ready when it is created: loading it again does nothing. */
fun SoundClip.load() {}

/**
 * Like load, preload and prepare do nothing.
 */
fun SoundClip.preload() {}

fun SoundClip.prepare() {}

/** A clip let go of is stopped. */
fun SoundClip.release() {
    // Both release and dispose only stop the clip.
    stop()
}

fun SoundClip.dispose() {
    stop()
}

/** Plays [clip] once at the actor's place, at [gain] times the normal level. */
fun ArenaSoundPlayer.playClip(clip: SoundClip, gain: Float = 1f) {
    // false plays the clip once rather than looping, and gain goes in as the level.
    configureSound(clip, false, gain)
}

/** Plays [clip] once, [pitch] standing for its level as in [playClip]. */
fun ArenaSoundPlayer.configureSound(clip: SoundClip, pitch: Float) {
    // pitch is passed in the gain's place, so 2f plays at twice the level, just as gain 2f would.
    configureSound(clip, false, pitch)
}

/** Plays the arena sound [path] once, at [volume]. */
fun ArenaSoundPlayer.play(path: String, volume: Float = 1f): SoundClip = playSound(path, false, volume)

/**
 * Uses playSound's own defaults for looping and volume.
 */
fun ArenaSoundPlayer.playSnore(path: String): SoundClip = playSound(path)

/** Tints [ct] by the landscape light [kind] ("light", "ground") for a thing at [distance]. */
fun LandscapeContext.applyTint(ct: FloatArray, distance: Float, kind: String) {
    // The distance is dropped and 1f is passed in its place, so every distance tints alike.
    updateColorTransform(ct, 1f, kind)
}

/** The entries now playing on the skeleton's tracks, by track. */
fun rs.lib.mp.spine.SpineObject.getTracks(): List<rs.lib.mp.spine.SpineTrackEntry?> = List(SpineActor.TRACK_COUNT) { state.getCurrent(it) }

/** Dresses the actor in [skin]. */
fun arena.ArenaActor.setDefaultSkin(skin: String) {
    setSkinName(skin)
}

fun ColorTransform.toArray(): FloatArray = values()

/** r, g, b, a. */
val ColorTransform.components: FloatArray
    get() = values()

/** Whether the actor is turning (a Spine actor; any other actor never turns). */
var Actor2d.isDirectionChanging: Boolean
    get() = (this as? SpineActor)?.isDirectionChanging() ?: false
    set(value) {
        (this as? SpineActor)?.setDirectionChanging(value)
    }

/** The nav node [id]. */
fun nav.NavGraph.point(id: Int): nav.NavGraph.Node = getNode(id)

fun nav.NavGraph.getPoint(id: Int): nav.NavGraph.Node = getNode(id)

fun nav.NavGraph.node(id: Int): nav.NavGraph.Node = getNode(id)

/**
 * Returns the node's position, not the node itself.
 */
fun nav.NavGraph.pointAt(id: Int): geom.Vector2 = getNode(id).position

fun SpineActor.getTrackEntries(): Array<rs.lib.mp.spine.SpineTrackEntry?> = trackEntries

fun SpineActor.getTrackAnimNames(): Array<String> = trackAnimNames

/** Plays [name] on [track] ([loop]ing). */
fun arena.AnimationTrackController.playTrack(track: Int, name: String, loop: Boolean): rs.lib.mp.spine.SpineTrackEntry? = play(track, name, loop)

/** The frame (30 a second) the entry has played to. */
fun rs.lib.mp.spine.SpineTrackEntry.getCurrentFrame(): Int = (trackTime * 30f).toInt()

fun village.CharacterFactory.getGrandpaSplash(): SpineActor = getGrandpaWaterSplash()

/** The wake that trails him while he swims. */
fun village.CharacterFactory.getGrandpaSplashLoop(): SpineActor = getGrandpaWaterPluh()

fun arena.BaseArena.getSoundPool(): sound.ArenaSounds = soundManager

fun sound.ArenaSounds.load(path: String): SoundClip = getSound(path)

/** Opens the door with [name] at [speed]. */
fun village.DoorActor.playDoorAnimationDefault(name: String, speed: Float): rs.lib.mp.spine.SpineTrackEntry? = playDoorAnimation(name, speed)

/** The landscape's context (culture, calendar, weather, light). */
val app.person.PersonActor.context: LandscapeContext
    get() = getLandscape().context

val landscape.LandscapeWeather.isWarm: Boolean
    get() = isWarm()

val landscape.LandscapeWeather.isWet: Boolean
    get() = isWet()

/** Whether the arena plays (is not paused). */
val arena.BaseArena.isActive: Boolean
    get() = isPlay

val arena.BaseArena.shadowColor: geom.ColorTransform
    get() = getShadowColor()

/** Binds the script to [actor] before it runs. */
fun arena.ArenaScript.attachTo(actor: rs.lib.mp.gl.actor.Actor) {
    setActor(actor)
}

val rs.lib.mp.spine.SpineObject.isLoaded: Boolean
    get() = isLoaded()

/** Shows or hides the actor's trace (the path it walked). */
fun village.VillageArena.setActorTrace(actor: yo.lib.mp.gl.landscape.actor.LandscapeActor, visible: Boolean) {
    setTraceVisible(actor, visible)
}

fun village.DoorActor.setDoorAnimation(name: String, speed: Float, loop: Boolean): rs.lib.mp.spine.SpineTrackEntry? =
    playDoorAnimation(name, speed, loop)

/** Whether the actor is drawn mirrored. */
var SpineActor.isFlipX: Boolean
    get() = scaleX < 0f
    set(value) {
        // Only the sign of scaleX changes: 0.8 flipped gives -0.8, and flipped back gives 0.8
        // again. At scaleX 0 nothing can flip, and the getter reads false.
        scaleX = kotlin.math.abs(scaleX) * (if (value) -1f else 1f)
    }

val arena.ArenaScript.scriptHelper: arena.AnimationTrackController
    get() = getScriptHelper()

val arena.ArenaScript.speedFactor: Float
    get() = getSpeedFactor()

val arena.ArenaScript.trackPairs: ArrayList<Pair<rs.lib.mp.spine.SpineTrackEntry, rs.lib.mp.spine.SpineTrackEntry>>
    get() = getTrackPairs()

/** Queues the clip [name] once. */
fun arena.ArenaScript.playAnimationTrack(name: String) {
    addPlay(name)
}

/** The apple tree of the village shown in the view. */
fun landscape.LandscapeView.getTreeBody() =
    landscape.getParts().filterIsInstance<village.VillageScene>().first().villageArena.garden.tree

fun arena.AnimationTrackController.setAnimation(track: Int, options: spine.actor.AnimationOptions): rs.lib.mp.spine.SpineTrackEntry? =
    playAnimation(track, options)

/** Ends the command once [done] holds. */
fun action.Action.waitUntil(dt: Float, done: () -> Boolean) {
    // dt is not used. The command ends on the first call where done() holds, so this must be
    // called on each update.
    if (done()) complete()
}

/**
 * Reads through the script, so the command must be running in one.
 */
fun action.Action.getArenaActor(): arena.ArenaActor = script.arenaActor

/** The arena of the script running the command. */
fun action.Action.getArena(): arena.BaseArena = script.arenaActor.arena

fun arena.BaseArena.createSound(path: String): SoundClip = soundManager.getSound(path)

fun arena.BaseArena.playClip(clip: SoundClip) {
    // The clip plays as it was made; nothing here places it at an actor.
    clip.play()
}

fun rs.lib.mp.spine.SpineObject.getState(): rs.lib.mp.spine.SpineAnimationState = state

/** Plays [name] in a loop (of the [group]'s sounds, for its [animation]) at [volume]; stop the clip to end it. */
fun ArenaSoundPlayer.playLoop(group: String, name: String, animation: String, volume: Float): SoundClip =
    playSound("$name.ogg", true, volume)

fun arena.EventBus.removeListener(listener: arena.EventBus.Listener) {
    // Removes the listener from every event type, not from just one.
    removeListenerFromAll(listener)
}

val arena.ArenaScript.commandFactory: action.ScriptCommands
    get() = getCommandFactory()

/** Plays [name] on the actor's skeleton, on [track] ([loop]ing; [queued] after what plays). */
fun SpineActor.setAnimation(track: Int, name: String, loop: Boolean, queued: Boolean): rs.lib.mp.spine.SpineTrackEntry =
    spineObject.setAnimation(track, name, loop, queued)

fun math.Vector3.data(): FloatArray = getData()

/** The level of the arena's model the spot lies on. */
fun arena.LevelList.levelFor(spot: place.Location.Spot): arena.LandscapeLevel = getLevel(spot.level)

/** Puts the actor on the level of [spot]. */
fun arena.ArenaActor.setLocation(spot: place.Location.Spot) {
    // Only the spot's level is used, not its place.
    setState(spot.level)
}

/** The world x off screen that an actor going [direction] comes in from. */
fun arena.ArenaActor.sideXOf(direction: Int): Float = getOffViewportWorldX(geom.Direction.opposite(direction))

/** Queues [name] on [track] after what plays ([queued]) or in its place. */
fun rs.lib.mp.spine.SpineAnimationState.addAnimation(track: Int, name: String, loop: Boolean, queued: Boolean): rs.lib.mp.spine.SpineTrackEntry =
    if (queued) addAnimation(track, name, loop, 0f) else setAnimation(track, name, loop)

fun arena.EventBus.Event.getType(): String = type

fun arena.EventBus.Event.getSender(): arena.ArenaScript? = sender

fun arena.ArenaScript.actor(): rs.lib.mp.gl.actor.Actor2d = actor

fun arena.ArenaScript.arenaActor(): arena.ArenaActor = arenaActor

fun arena.ArenaScript.spineObject(): rs.lib.mp.spine.SpineObject = spineObject

fun arena.ArenaScript.eventBus(): arena.EventBus = getEventBus()

fun audio.MusicSystem.setPath(value: String?) {
    // null is stored as an empty path, never as null.
    path = value ?: ""
}

/** The target's offset from its node (x, z). */
var arena.ArenaTarget.offset: geom.Vector2
    get() = geom.Vector2(offsetX, offsetZ)
    set(value) {
        // The getter builds a new Vector2 on each read, so changing its fields does not move the
        // target. Assign a whole offset instead.
        setOffset(value)
    }

fun SpineActor.setSkeletonGroup(group: String) {
    setAssetFolder(group)
}

fun SpineActor.setAtlasGroup(group: String) {
    setAtlasName(group)
}

/**
 * Does nothing on an actor that is not an ArenaActor.
 */
fun rs.lib.mp.gl.actor.Actor2d.setPseudoZ(z: Float) {
    (this as? arena.ArenaActor)?.setPseudoZ(z)
}

fun landscape.LandscapeWeather.isRainy(): Boolean = isRaining()

/** The village's arena, where its scene parts are. */
fun arena.BaseArena.getScene(): village.VillageArena = this as village.VillageArena

/** The branch grandpa does his pull-ups on. */
fun village.VillageArena.getPlayer(): exercise.Swing = exerciseArea.getSwing()

fun arena.ArenaTarget.setNodeId(id: Int) {
    nodeId = id
}

/** The gait the actor walks in ("walk", "run"). */
val arena.ArenaActor.baseAnimation: String
    get() = speedName

val SpineActor.tracks: Array<rs.lib.mp.spine.SpineTrackEntry?>
    get() = trackEntries

fun arena.AnimationTrackController.setAnimation(track: Int, name: String, loop: Boolean): rs.lib.mp.spine.SpineTrackEntry? =
    play(track, name, loop)

/** The world x just off screen on [side] (by default behind the actor, where it comes in from). */
fun arena.ArenaActor.spawnX(side: Int = geom.Direction.opposite(direction)): Float = getOffViewportWorldX(side)

var SpineActor.visible: Boolean
    get() = isVisible
    set(value) {
        isVisible = value
    }

/** The actor's world place (x, z). */
var SpineActor.worldPosition: geom.Vector2
    get() = worldPositionXZ
    set(value) {
        worldPositionXZ = value
    }

/**
 * A new vector is built on each read, so changing it does not move the actor.
 */
val rs.lib.mp.gl.actor.Actor2d.worldPosition: geom.Vector2
    get() = geom.Vector2(worldX, worldZ)

/** Takes the actor off the display. */
fun SpineActor.detach() {
    // Does nothing when the actor has no parent.
    parent?.removeChild(this)
}

fun SpineActor.removeSkeletonFromSlot(slot: String) {
    spineObject.removeSkeletonFromSlot(slot)
}

/**
 * Attaches the skeleton of the arena actor named [name] to [slot]'s [bone]: scaled by ([scaleY],
 * [scaleX]), placed at ([offsetX], [offsetY]) and drawn shifted by ([renderX], [renderY]).
 */
fun SpineActor.attachSkeleton(slot: String, bone: String, scaleY: Float, scaleX: Float, offsetX: Float, offsetY: Float,
                              renderX: Float, renderY: Float, angle: Float, order: Float, premultiplied: Boolean, name: String) {
    // The skeleton is looked up by name among the actor's siblings. With no parent, or no
    // SpineActor of that name, nothing is attached.
    val other = parent?.getChildByNameOrNull(name) as? SpineActor ?: return
    // The engine takes render, offset and angle, then scaleX before scaleY, so the arguments are
    // reordered from this function's own order.
    spineObject.attachSkeletonToSlot(slot, bone, renderX, renderY, offsetX, offsetY, angle, scaleX, scaleY, order, premultiplied, other.spineObject)
}

/** Calls [callback] once the actor's skeleton is loaded. */
fun SpineActor.whenLoaded(callback: () -> Unit) {
    // The callback runs when the load completes, not right away.
    loadAsync { callback() }
}

fun rs.lib.mp.spine.SpineObject.setPlaying(value: Boolean) {
    isPlaying = value
}

fun landscape.Projector.xAtDepth(screenX: Float, depth: Float): Float = unprojectX(screenX, depth)

fun landscape.Projector.yAtDepth(screenY: Float, depth: Float): Float = unprojectY(screenY, depth)

fun geom.Vector2.add(v: geom.Vector2): geom.Vector2 = plus(v)

/** Seconds the entry has left to play. */
val rs.lib.mp.spine.SpineTrackEntry.trackRemainingTime: Float
    get() = trackDuration - trackTime

/** Grandpa's drift as his scene moves him. */
val app.person.PersonActor.velocity: Inertia.Velocity
    get() = Inertia((script as arena.ArenaScript).getCommandFactory()).velocity

/**
 * The script must be an ArenaScript, or the cast throws.
 */
fun app.person.PersonActor.setInertiaMode(mode: SpineActor.InertiaMode) {
    (script as arena.ArenaScript).getCommandFactory().setInertiaMode(mode)
}

/** Grandpa, the actor of his scene. */
fun BaseScene.getActor(): GrandpaActor = grandpaActor

fun app.person.PersonActor.setSkin(skin: String) {
    setSkinName(skin)
}

fun village.VillageArena.getDoor(): village.DoorActor = door

fun village.VillageArena.getChickens(): chicken.ChickenFlock = chickenFlock

/** Plays [name] on the door after what it plays now. */
fun village.DoorActor.queueDoorAnimation(name: String, speed: Float, loop: Boolean): rs.lib.mp.spine.SpineTrackEntry? =
    playDoorAnimation(name, speed, loop)

/** The script's move vector, which places the actor's clip. */
fun action.ScriptCommands.offset(): math.Vector3 = getVector()

/** Puts the actor's tracks back to nothing playing. */
fun SpineActor.resetAnimation() {
    resetAllTracks()
}

/** Starts the script if it does not run. */
fun rs.lib.mp.gl.actor.ActorScript.fire() {
    // Calling it again while the script runs does not restart it.
    if (!isRunning) start()
}

/** Whether grandpa can act: nothing holds him busy. */
fun GrandpaActor.canAct(): Boolean = !busyEvent.value

/** The walk's offset from its node. */
var app.command.ActivityStep.position: geom.Vector2
    get() = offset
    set(value) {
        // Sets the step's offset, the same field the getter reads.
        offset = value
    }

/** Plays [name] once on [track]. */
fun SpineActor.playAnimation(track: Int, name: String): rs.lib.mp.spine.SpineTrackEntry =
    spineObject.setAnimation(track, name, false, false)

/** Grandpa, as a player who can act while he is not held busy. */
val BaseScene.player: GrandpaActor
    get() = grandpaActor

/** Plays a round of [interaction] in the script. */
fun app.script.ScriptBase.runInteraction(interaction: interaction.KnitInteraction) {
    interaction.run(this)
}
