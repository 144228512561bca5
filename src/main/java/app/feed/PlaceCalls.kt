package app.feed

import arena.ArenaTarget
import arena.BaseArena
import arena.LandscapeLevel
import geom.Vector2
import spot.VillageSpot
import spot.VillageSpots
import village.VillageScene

// How the knitting finds the bench: the scene's world and the village's places by level.

val TwoActorScene.world: VillageScene get() = root.villageLandscape

/**
 * Both read the scene's root each time; nothing is kept here.
 */
val TwoActorScene.spots: VillageSpots get() = root.spots

/** The level a target puts its actor on. */
val ArenaTarget.location: LandscapeLevel.LevelId get() = levelId

/** The spot of the level [kind], at the level's depth. */
fun VillageSpots.spotFor(kind: LandscapeLevel.LevelId): VillageSpot = VillageSpot(kind, Vector2(0f, getLevel(kind).getZ()))

/** The village's levels as rows: a row's centre is the level's depth. */
class LevelGrid(private val arena: BaseArena) {
    class Cell(val centerY: Float)

    // A new Cell on each call; centerY holds the level's z.
    fun cellFor(kind: LandscapeLevel.LevelId): Cell = Cell(arena.landscapeModel.getLevel(kind).getZ())
}

/**
 * A new LevelGrid on each access; it keeps only the arena.
 */
val BaseArena.grid: LevelGrid get() = LevelGrid(this)

/**
 * The same lookup as getLevel, under the name the callers use.
 */
fun arena.LevelList.findLocation(kind: LandscapeLevel.LevelId): LandscapeLevel = getLevel(kind)

/** The level a target puts its actor on. */
fun ArenaTarget.kind(): LandscapeLevel.LevelId = levelId

val arena.ArenaBattle.scriptA: arena.ArenaScript get() = a

val arena.ArenaBattle.scriptB: arena.ArenaScript get() = b

/**
 * Plain setter form of the property, for callers that use one.
 */
fun app.command.PlaySoundCommand.setSoundId(id: Long) {
    soundId = id
}

fun app.command.PlaySoundCommand.setVolume(value: Float) {
    volume = value
}
