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

    /** Ready for a scene to place it: started, its script stopped, and shown. */
    override fun prepare() {
        super.prepare()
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

    /** Back to its plain walk: no graze or run motion. */
    fun resetWalk() {
        setOverrideState(null)
        speedName = defaultMovement
    }

    companion object {
        private val flightAnimations = arrayOf("scene/abduction/lift", "scene/abduction/release")

        /** The cow's clips in the UFO's beam: going up, coming down. */
        fun flightAnimations(): Array<String> = flightAnimations
    }
}
