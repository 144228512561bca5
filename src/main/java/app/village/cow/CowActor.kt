package app.village.cow

import arena.BaseArena
import arena.LandscapeLevel
import common.FloatRange
import creature.AnimalActor

/** The cow: a Spine animal that wanders the backyard and is milked there. */
class CowActor(arena: BaseArena) : AnimalActor(arena) {
    init {
        name = "cow"
        assetName = "cow"
        assetFolder = "cow"
        skinNames = arrayOf("cow.skel")
        idleAnimation = "walk/default"
        flipState = 2
        trackedState = true
        actorHeight = 120f
    }

    /** Started and shown, ready for a scene to place it. */
    fun prepare() {
        if (!isStarted()) start()
        isVisible = true
    }

    fun setSpotKind(level: LandscapeLevel.LevelId) = setState(level)

    /** The x range of its level the cow may stand in. */
    fun getFieldRange(): FloatRange = getSpawnRange()

    /** The cow's own life: it wanders the backyard. */
    fun startLife() {
        loadAsync { runScript(CowWanderActivity()) }
    }

    /** A plain cow script: it stands about. */
    fun test() {
        loadAsync { runScript(CowScript()) }
    }
}
