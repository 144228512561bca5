package app.grandma

import yo.lib.mp.gl.landscape.actor.LandscapeActor
import app.person.PersonActor
import arena.ArenaActor
import arena.ArenaScript
import landscape.Landscape
import landscape.LandscapeContext
import landscape.LandscapeModel
import landscape.LandscapeWeather
import rs.lib.mp.spine.SpineTrackEntry
import village.BowlController
import village.DoorActor
import village.VillageArena

// The names grandma's actor calls the village, its door and bowl, the landscape and her own tracks by.

fun VillageArena.getCow() = cow
fun VillageArena.getMilkBowl() = bowlController
fun VillageArena.getDoor() = door
fun VillageArena.setActorTraceVisible(actor: LandscapeActor, visible: Boolean) = setTraceVisible(actor, visible)

fun BowlController.remove() = removeBowl()

/** Plays the door clip [name] from [time] on, in step with the actor's clip. */
fun DoorActor.playAtTime(name: String, time: Float): SpineTrackEntry? = playDoorAnimation(name, 1f)?.also { it.trackTime = time }

/** Plays the door clip [name] at [speed], after the current one when [queued]. */
fun DoorActor.startAnimation(name: String, speed: Float, queued: Boolean) = playDoorAnimation(name, speed, queued)

fun ArenaActor.restart() = reset()

val ArenaActor.landscape: Landscape get() = getLandscape()
val ArenaActor.context: LandscapeContext get() = getLandscape().context

fun LandscapeContext.getSeasonState(): LandscapeModel.SeasonState = model.seasonState
fun LandscapeModel.SeasonState.getId(): String = seasonId
fun LandscapeContext.getWeather(): LandscapeWeather = weather

fun PersonActor.getAnimController() = spineObject
/**
 * Track 0's time, or 0 when nothing plays on track 0.
 */
fun PersonActor.getTrackTime(): Float = trackEntries[0]?.trackTime ?: 0f
/**
 * Throws ClassCastException when the actor's script is not an ArenaScript.
 */
fun PersonActor.getTrackPairs() = (script as ArenaScript).getTrackPairs()

/** The place the actor is at: its level, which the cat's spot kind sets. */
val ArenaActor.type: arena.LandscapeLevel.LevelId get() = state2

/** Whether the actor can be sent to [target] now: it is on stage and in no activity. */
fun ArenaActor.canEnter(target: arena.ArenaTarget): Boolean = isVisibleOnStage && activity == null && goingActivity == null

fun ArenaActor.canEnterActivity(target: arena.ArenaTarget): Boolean = canEnter(target)

/** The village's ground plan, as far as the cow's way in goes. */
class VillageLayout(private val arena: VillageArena) {
    fun getGate() = Gate(arena)
}

/** The backyard gate: the cow comes in through it onto the backyard level. */
class Gate(private val village: VillageArena) {
    /**
     * The yard spot's y position serves as the gate's z depth.
     */
    fun getZ(): Float = village.spots.getYard().position.y

    fun getPath(): arena.LandscapeLevel.LevelId = arena.LandscapeLevel.Kind.BACKYARD
}

fun VillageArena.getLayout() = VillageLayout(this)

/** The actor walks on the level [path]. */
fun ArenaActor.setPath(path: arena.LandscapeLevel.LevelId) = setState(path)

// The bowl as the milk bowl serving names it.

val VillageArena.milkState: BowlController get() = bowlController

/** Whether a serving is under way. */
var BowlController.bowlReady: Boolean
    get() = isActive()
    set(value) = setActive(value)

val BowlController.isActive: Boolean get() = isActive()

/** Gets the bowl ready to be carried out. */
fun BowlController.start() {
    getOrCreateBowl()
}

/** The bowl is put out, full. */
fun BowlController.open() = requestBowl()

/** The bowl is taken in. */
fun BowlController.close() = removeBowl()

fun DoorActor.playAnimation(name: String, speed: Float, queued: Boolean) = playDoorAnimation(name, speed, queued)

/**
 * Unlike getTrackTime, this throws IllegalStateException when track 0 holds no entry.
 */
val ArenaActor.currentEntry: SpineTrackEntry get() = checkNotNull(trackEntries[0])

var rs.lib.mp.gl.actor.Actor2d.visible: Boolean
    get() = isVisible
    set(value) {
        isVisible = value
    }

/**
 * Only an ArenaActor carries a pseudo z; reading or writing it on any other Actor2d throws
 * ClassCastException.
 */
var rs.lib.mp.gl.actor.Actor2d.pseudoZ: Float
    get() = (this as ArenaActor).getPseudoZ()
    set(value) = (this as ArenaActor).setPseudoZ(value)

fun arena.AnimationTrackController.startAnimation(track: Int, name: String, loop: Boolean, reverse: Boolean) = play(track, name, loop, reverse)

// The bench's partners and seats.

/** The x offsets of the seats on the bench, by who sits. */
object BenchSeats {
    // Every actor that is not a GrandmaActor gets grandpa's seat. getValue throws
    // NoSuchElementException when the type has no x in positionsX.
    fun get(actor: rs.lib.mp.gl.actor.Actor2d): Float =
        specs.HumanSpecs.positionsX.getValue(if (actor is GrandmaActor) village.HumanType.GRANDMA else village.HumanType.GRANDPA).toFloat()
}

val arena.ArenaBattle.isFinished: Boolean get() = isFinished()

/** A speed given as a range sets the range's low end. */
fun motion.SpeedConfig.setSpeed(speed: spine.actor.FloatValue) = setSpeed(speed.min)

fun ArenaActor.resetActivity() = resetActivityState()

val ArenaActor.landscapeInfo: yo.lib.mp.model.landscape.LandscapeInfo get() = getLandscape().getInfo()

val BowlController.isBowlOut: Boolean get() = isBowlAttached()

/** The bowl still has milk in it. */
val BowlController.isReady: Boolean get() = isFilled()
