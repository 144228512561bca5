package app.village.cow

import arena.ActivityResult
import arena.ArenaScript
import arena.BaseArena
import arena.LandscapeLevel
import common.FloatRange
import animal.behavior.Pose
import arena.ArenaTarget
import geom.Vector2
import creature.AnimalActor

/** The cow: a Spine animal that wanders the backyard and is milked there. */
class CowActor(arena: BaseArena) : AnimalActor(arena) {
    init {
        name = "cow"
        assetName = "cow"
        assetFolder = "cow"
        skinNames = arrayOf("cow.skel")
        idleAnimation = "walk/stay"
        flipState = 2
        trackedState = true
        actorHeight = 120f
    }

    /** Ready for a scene to place it: started, its script stopped, and shown. */
    override fun prepare() {
        super.prepare()
        // Shown only after super.prepare() has run, so the cow appears ready.
        isVisible = true
    }

    fun setSpotKind(level: LandscapeLevel.LevelId) = setState(level)

    /** The x range of its level the cow may stand in. */
    fun getFieldRange(): FloatRange = getSpawnRange()

    /** The cow's own life: it wanders the backyard. */
    fun startLife() {
        // The script starts only once the assets have loaded.
        loadAsync { runScript(CowWanderActivity()) }
    }

    /** A plain cow script: it stands about. */
    fun test() {
        loadAsync { runScript(CowScript()) }
    }

    /** Back to its plain walk: no graze or run motion. */
    fun resetWalk() {
        // The override goes first, so the default movement takes effect alone.
        setOverrideState(null)
        speedName = defaultMovement
    }

    /** Into the world: started and shown. */
    override fun startActor() {
        super.startActor()
        isVisible = true
    }

    fun getState(): LandscapeLevel.LevelId = state2

    fun setLocation(level: LandscapeLevel.LevelId) = setState(level)

    /** Its level is in the view, with room there for the cow (the camera may frame it out). */
    val isInView: Boolean
        get() = currentModel.findVacantXRanges(width).isNotEmpty()

    /**
     * The JVM name keeps this apart from the goingActivity property's own setter, which has the
     * same signature.
     */
    @JvmName("startGoingActivity")
    fun setGoingActivity(id: String?) {
        goingActivity = id
    }

    /** The x the cow reaches stepping toward x = 0 by at most [maxStep]. */
    fun approachX(maxStep: Float): Float = worldX - Math.signum(worldX) * kotlin.math.min(kotlin.math.abs(worldX), maxStep)

    /** The x values the cow may come down at on its level: the middles of its free stretches. */
    fun getPath(): MutableList<Float> = currentModel.findVacantXRanges().map { it.getCenter() }.toMutableList()

    /**
     * The depth is read from the current model now; the place does not follow later changes.
     */
    fun currentPlace(): Place = Place(state2, currentModel.getZ())

    /** The facing that looks to the side [side]. */
    fun facingFor(side: Int): Int = side

    fun resetPose() {
        pose = Pose.STAND
    }

    /** Whom the cow belongs to; grandma milks only her own cow. */
    var owner: String = "grandma"

    /** Milked lately: there is no milk to take now. */
    var isFull = false

    /** Where grandma stands to milk: 80 units before the cow, at its depth. */
    val targetPosition: Vector2
        get() = Vector2(worldX - 80f, worldZ)

    /** The cow takes up grandma's scene at [target]: it can, and its script accepts the scene. */
    fun canEnter(target: ArenaTarget): Boolean {
        // Only grandma's TwoActorScene can be joined; any other target, or none, answers false.
        val scene = (arena as village.VillageArena).grandma.target as? app.feed.TwoActorScene ?: return false
        // The cow's own checks run first; the scene is asked only when they pass.
        return canEnterActivity(target) && scene.ask { (script as? ArenaScript)?.requestActivity(it) == ActivityResult.ACCEPT }
    }

    /** The cow can take up [target]: it is shown, and the target takes it on a level of this arena. */
    fun canEnterActivity(target: ArenaTarget): Boolean =
        !isHiddenFlag && target.isInteractable() &&
            (target.levelId == LandscapeLevel.LevelId.undefined || arenaModel.levels.any { it.kind == target.levelId })

    companion object {
        private val flightAnimations = arrayOf("scene/abduction/lift", "scene/abduction/release")

        /** The cow's clips in the UFO's beam: going up, coming down. */
        fun flightAnimations(): Array<String> = flightAnimations
    }
}
