package app.grandpa

import arena.ArenaSoundPlayer
import geom.ColorTransform
import landscape.LandscapeContext
import rs.lib.mp.gl.actor.Actor2d
import sound.SoundClip
import spine.actor.SpineActor

// The call forms grandpa's scenes use for members the engine has under other names.

/** The arena script's sounds, played at its actor's place. */
val arena.ArenaScript.actorData: ArenaSoundPlayer
    get() = arenaActor.soundPlayer

/** The landscape context, the way the sound player reaches it. */
val ArenaSoundPlayer.landscapeContext: LandscapeContext
    get() = arena.landscapeContext

/** The arena's sound clip [path] ("village/float.ogg"). */
fun sound.ArenaSounds.loadSound(path: String): SoundClip = getSound(path)

/** The view's backdrop lights things as the landscape context does. */
fun landscape.LandscapeView.getBackdrop(): LandscapeContext = context

fun LandscapeContext.light(ct: FloatArray, distance: Float, kind: String) {
    applyTint(ct, distance, kind)
}

/** A clip is made ready when it is created: loading it again does nothing. */
fun SoundClip.load() {}

fun SoundClip.preload() {}

fun SoundClip.prepare() {}

/** A clip let go of is stopped. */
fun SoundClip.release() {
    stop()
}

fun SoundClip.dispose() {
    stop()
}

/** Plays [clip] once at the actor's place, at [gain] times the normal level. */
fun ArenaSoundPlayer.playClip(clip: SoundClip, gain: Float = 1f) {
    configureSound(clip, false, gain)
}

/** Plays [clip] once, [pitch] standing for its level as in [playClip]. */
fun ArenaSoundPlayer.configureSound(clip: SoundClip, pitch: Float) {
    configureSound(clip, false, pitch)
}

/** Plays the arena sound [path] once, at [volume]. */
fun ArenaSoundPlayer.play(path: String, volume: Float = 1f): SoundClip = playSound(path, false, volume)

fun ArenaSoundPlayer.playSnore(path: String): SoundClip = playSound(path)

/** Tints [ct] by the landscape light [kind] ("light", "ground") for a thing at [distance]. */
fun LandscapeContext.applyTint(ct: FloatArray, distance: Float, kind: String) {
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

fun nav.NavGraph.pointAt(id: Int): geom.Vector2 = getNode(id).position

fun SpineActor.getTrackEntries(): Array<rs.lib.mp.spine.SpineTrackEntry?> = trackEntries

fun SpineActor.getTrackAnimNames(): Array<String?> = trackAnimNames

/** Plays [name] on [track] ([loop]ing). */
fun arena.AnimationTrackController.playTrack(track: Int, name: String, loop: Boolean): rs.lib.mp.spine.SpineTrackEntry? = play(track, name, loop)

/** The frame (30 a second) the entry has played to. */
fun rs.lib.mp.spine.SpineTrackEntry.getCurrentFrame(): Int = (trackTime * 30f).toInt()

/** The factory of grandpa's and grandma's props, under the scenes' name for it. */
val village.VillageArena.factoryContext: village.CharacterFactory
    get() = characterFactory

fun village.CharacterFactory.getGrandpaSplash(): SpineActor = getGrandpaWaterSplash()

/** The wake that trails him while he swims. */
fun village.CharacterFactory.getGrandpaSplashLoop(): SpineActor = getGrandpaWaterPluh()

fun arena.BaseArena.getSoundPool(): sound.ArenaSounds = soundManager

fun sound.ArenaSounds.load(path: String): SoundClip = getSound(path)

/** Opens the door with [name] at [speed]. */
fun village.DoorActor.playDoorAnimationDefault(name: String, speed: Float): rs.lib.mp.spine.SpineTrackEntry? = playDoorAnimation(name, speed)

/** The village landscape the person lives in. */
val app.person.PersonActor.landscape: yo.nativeland.village.VillageLandscape
    get() = villageArena.villageLandscape

/** The landscape's context (culture, calendar, weather, light). */
val app.person.PersonActor.context: LandscapeContext
    get() = getLandscape().context

/** The landscape's locale: the culture it is shown in is its region. */
val LandscapeContext.locale: LandscapeContext
    get() = this

val LandscapeContext.region: app.locale.Region
    get() = culture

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

/** The landscape info itself, as the actors' set-up reads it. */
val yo.lib.mp.model.landscape.LandscapeInfo.info: yo.lib.mp.model.landscape.LandscapeInfo
    get() = this

/** The house door, which takes grandpa in and lets him out. */
val village.VillageArena.taskQueue: village.DoorActor
    get() = door

fun village.DoorActor.setDoorAnimation(name: String, speed: Float, loop: Boolean): rs.lib.mp.spine.SpineTrackEntry? =
    playDoorAnimation(name, speed, loop)

/** Whether the actor is drawn mirrored. */
var SpineActor.isFlipX: Boolean
    get() = scaleX < 0f
    set(value) {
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

fun LandscapeContext.getLandscape(): LandscapeContext = this

fun LandscapeContext.getLandscapeModel(): landscape.LandscapeModel = model

fun landscape.LandscapeModel.getSeason(): String = seasonState.seasonId

fun arena.EventBus.post(event: arena.EventBus.Event) {
    dispatch(event)
}

fun geom.Vector2.values(): FloatArray = getValues()

fun arena.AnimationTrackController.setAnimation(track: Int, options: spine.actor.AnimationOptions): rs.lib.mp.spine.SpineTrackEntry? =
    playAnimation(track, options)

fun nav.NavGraph.Node.getPosition(): geom.Vector2 = position

/** Ends the command once [done] holds. */
fun action.Action.waitUntil(dt: Float, done: () -> Boolean) {
    if (done()) complete()
}

fun action.Action.getArenaActor(): arena.ArenaActor = script.arenaActor

/** The arena of the script running the command. */
fun action.Action.getArena(): arena.BaseArena = script.arenaActor.arena

fun arena.BaseArena.createSound(path: String): SoundClip = soundManager.getSound(path)

fun arena.BaseArena.playClip(clip: SoundClip) {
    clip.play()
}

fun rs.lib.mp.spine.SpineObject.getState(): rs.lib.mp.spine.SpineAnimationState = state

var arena.ArenaTarget.isFlipped: Boolean
    get() = flipped
    set(value) {
        flipped = value
    }

var arena.ArenaTarget.direction2: Int
    get() = direction
    set(value) {
        direction = value
    }
