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
