package arena

import spine.actor.AnimationOptions

import arena.LandscapeLevel.LevelId as ArenaState
import geom.Direction
import common.FloatRange
import geom.Vector2
import nav.NavGraph
import random.RandomSource
import rs.core.event.EventLoop
import landscape.Landscape
import settings.LandscapeSettings
import spine.actor.SpineActor
import spine.actor.StepCurve
import util.Helpers

open class ArenaActor(val arena: BaseArena) : SpineActor(arena.landscape.view, arena.spineManager) {
    private var disposeOnExit = false
    val soundPlayer = ArenaSoundPlayer(this)
    private val stateChangeSignal = EventLoop<ArenaState>()
    private var state = ArenaState.none()

    init {
        trackAnimNames.fill("")
    }

    val currentModel: LandscapeLevel get() = arenaModel.getLevel(state)
    val arenaModel: LevelList get() = arena.landscapeModel
    val spriteStore: SpriteStore get() = arena.spriteStore
    val state2: ArenaState get() = state
    val navGraph: NavGraph get() = arena.navGraph

    val eventBus: EventBus get() = arena.eventBus
    val arenaComponent: ArenaComponent get() = arena.arenaComponent
    val landscapeSettings: LandscapeSettings get() = arena.landscapeSettings
    val info = ArenaActorInfo()

    /** The activity the actor is busy with, if any. */
    var activity: String? = null
    var isDebug = false
    val isDebugMode: Boolean get() = isDebug

    /** A turn in progress and the animation that plays it. */
    var currentTransition: Transition? = null

    /** Animations between which a turn is played. */
    val rotationAnimations = ArrayList<String>()

    /** The actor this one is attached to (held, carried), if any. */
    var parentActor: ArenaActor? = null
    private var pseudoZ = Float.NaN

    fun getLandscape(): Landscape = arena.landscape

    /** Tracks with nothing played have an empty name. */
    override fun resetAllTracks() {
        super.resetAllTracks()
        trackAnimNames.fill("")
    }

    fun setPseudoZ(z: Float) {
        pseudoZ = z
    }

    fun hasParentActor(): Boolean = parentActor != null

    fun detachFromParent() {
        parentActor = null
    }

    /** The animations that lead from [cur] to [next], as the running script picks them. */
    fun getTransitionAnimations(cur: String, next: String): Array<String>? {
        return (script as? ArenaScript)?.resolveAnimations(cur, next)
    }

    fun walkAnimName(): String = "default"

    /** The gait the actor walks in by default: "walk" or "run". */
    var defaultMovement = "walk"

    /** Offsets of a stop by the leg that leads it, and of a turn by its leg; null when none. */
    var stepCurve: StepCurve? = null
    var stepOffset: StepCurve? = null

    /** How the actor turns in its activities, if it turns through eight headings. */
    var activityConfig: ActivityConfig? = null

    private var heading = -1

    /** The heading sector (angle8) the actor moves in; unset, the side it faces. */
    var currentAngle: Int
        get() = if (heading != -1) heading else DirectionUtils.toAngle8(direction)
        set(value) {
            heading = value
        }

    /** The heading reduced to [count] directions; 2 gives the side: 1 left, 2 right (up/down keep the facing). */
    fun getDirectedIndex(count: Int): Int {
        require(count == 2) { "Unsupported count=$count" }
        return when (currentAngle) {
            3, 4, 5 -> Direction.LEFT
            7, 0, 1 -> Direction.RIGHT
            else -> direction
        }
    }

    /** The distance the actor covers while [name] plays at the current speed; 0 if there is no such animation. */
    fun animationWeight(name: String): Float {
        val state = spineObject2.state
        if (!state.hasAnimation(name)) return 0f
        return kotlin.math.abs(computeStep(state.getAnimationDuration(name)))
    }

    /** Moving: track 0 plays the move cycle. */
    fun isMoving(): Boolean = trackAnimNames[0] == fullAnimationName(walkAnimName())

    /** The distance of one step of a move cycle of [cycleDuration] seconds at the current speed. */
    fun computeStep(cycleDuration: Float): Float {
        val speed = if (speedName == "run") runSpeed else walkSpeed
        return speed * cycleDuration / 2f
    }

    fun setAnimationOverride(override: String?) {
        setAnimationOverride(walkAnimName(), override)
    }

    /** The script moves the actor between these two calls; the end projects it to the screen. */
    fun beginUpdate() {
    }

    fun endUpdate() {
        project()
    }

    class Transition(val animationName: String?)

    fun getViewportSideWorldX(side: Int, worldZ: Float = Float.NaN): Float {
        return arena.getProjectedSide(side, if (worldZ.isNaN()) getWorldZ() else worldZ)
    }

    fun getViewportWorldXRange(worldZ: Float = Float.NaN): FloatRange {
        return FloatRange(getViewportSideWorldX(1, worldZ), getViewportSideWorldX(2, worldZ))
    }

    fun hasStartAnimation(): Boolean {
        // Checks whether a start animation exists for direction 1 only.
        return spineObject2.state.hasAnimation(getFullAnimationName("start_" + Direction.nameOf(1)))
    }

    /**
     * True once the actor is more than baseScale past the off-viewport bound in its travel
     * direction; the sign makes this work for both directions.
     */
    fun isBeyondViewport(): Boolean {
        val bound = getOffViewportWorldX(getDirection())
        val offset = (getWorldX() - bound) * Direction.sign(getDirection())
        return offset > baseScale
    }

    fun turnAround() {
        if (!isHiddenFlag) {
            startActor()
        }
        setDirection(Direction.random())
        moveOffViewport()
    }

    /**
     * Tries a random range wide enough for the bounds, then any range of the level, and finally
     * the visible viewport.
     */
    fun getSpawnRange(): FloatRange {
        return Helpers.pickRandom(currentModel.findVacantXRanges(getBounds().width))
            ?: Helpers.pickRandom(currentModel.findVacantXRanges()) ?: getViewportWorldXRange(getWorldZ())
    }

    fun randomizeStart() {
        if (!isHiddenFlag) {
            startActor()
        }
        setDirection(if (RandomSource.nextBoolean()) 1 else 2)
        setWorldX(getViewportWorldXRange().randomValue())
        if (state != ArenaState.none()) {
            setWorldZ(currentModel.heightAt(getWorldX()))
        }
    }

    /**
     * Entering a real state snaps the depth to that level's base level before listeners are
     * notified. Repeating the same state does nothing.
     */
    fun setState(value: ArenaState) {
        if (state == value) {
            return
        }
        state = value
        if (value != ArenaState.none()) {
            setWorldZ(arenaModel.getLevel(value).baseLevel)
            updateColorTransform()
        }
        stateChangeSignal.dispatch(value)
    }

    fun moveOffViewport() {
        setWorldX(getOffViewportWorldX(Direction.opposite(getDirection())))
    }

    fun setDisposeOnExit(value: Boolean) {
        disposeOnExit = value
    }

    /**
     * Viewport shrunk by 50 world units on each side. It is empty or inverted if the view is
     * narrower than 100.
     */
    fun getPaddedViewportRange(): FloatRange {
        val left = getViewportSideWorldX(1)
        val right = getViewportSideWorldX(2)
        return FloatRange(left + 50, right - 50)
    }

    override fun exited() {
        super.exited()
        if (disposeOnExit) {
            disposeScript()
        }
    }


    /**
     * Checks only the edge facing the view direction. For example, moving right compares the right
     * edge of the screen bounds, while a zero component skips that axis.
     */
    fun isLeavingScreen(viewDirection: Vector2): Boolean {
        val viewDirX = viewDirection.toArray()[0]
        val vsx = Math.signum(viewDirX)
        val dirX = Direction.fromSignX(vsx)

        val bounds = this.screenBounds
        var screenX = x + bounds.x
        if (dirX == 1) {
            screenX += bounds.width
        }
        if (dirX != 0 && (screenX - arena.getSideX(dirX)) * vsx > 0) {
            return true
        }
        val viewDirY = viewDirection.toArray()[1]
        val vsy = Math.signum(viewDirY)
        val dirY = Direction.fromSignY(vsy)
        var screenY = y + screenBounds.y
        if (dirY == 3) {
            screenY += screenBounds.height
        }
        if (dirY != 0 && (screenY - arena.getSideY(dirY)) * vsy > 0) {
            return true
        }
        return false
    }

    /**
     * Side 0 means the side opposite the current direction. The result places the actor's bounds
     * just outside that edge, so it starts fully off screen.
     */
    fun getOffViewportWorldX(side: Int = 0, worldZ: Float = Float.NaN): Float {
        var side = side
        if (side == 0) {
            side = Direction.opposite(getDirection())
        }
        var screenX = arena.getSideX(side) - getScreenBounds().x
        if (side == 1) {
            screenX += -getScreenBounds().width
        }
        return requireProjector().unprojectX(screenX, if (worldZ.isNaN()) getWorldZ() else worldZ)
    }

    fun getOffViewportWorldY(side: Int, worldZ: Float = Float.NaN): Float {
        require(side == 3 || side == 4)
        var screenY = arena.getSideY(side) - getScreenBounds().y
        if (side == 3) {
            screenY += -getScreenBounds().height
        }
        return requireProjector().unprojectY(screenY, if (worldZ.isNaN()) getWorldZ() else worldZ)
    }

    fun getArenaSideY(side: Int): Float {
        return arena.getSideY(side)
    }

    fun getArenaSideX(side: Int): Float {
        return arena.getSideX(side)
    }

    /**
     * Gives the speed the actor moves at while the clip (name) plays, from how far it has played
     * (0..1); NaN keeps the script's speed. Scenes whose clips push the actor only on some frames
     * set it.
     */
    val speedResolver: ((String, Float) -> Float)?
        get() = speedResolverValue

    private var speedResolverValue: ((String, Float) -> Float)? = null

    fun setSpeedResolver(resolver: ((String, Float) -> Float)?) {
        speedResolverValue = resolver
    }
    fun getPseudoZ(): Float = pseudoZ

    /** The activity the actor is on its way to and has not joined yet; null when none. */
    var goingActivity: String? = null

    /** Whether the actor is in, or on its way to, the activity [name]. */
    fun isActivityActive(name: String?): Boolean = name != null && (activity == name || goingActivity == name)

    /** The actor has arrived: the activity it was going to becomes its activity. */
    fun enterGoingActivity() {
        activity = goingActivity ?: activity
        goingActivity = null
    }

    fun finishActivity() {
        activity = null
        goingActivity = null
    }

    fun resetActivityState() = finishActivity()

    /** The scene that holds the actor, by name; null while it is free. */
    private var lockName: String? = null

    fun lock(name: String) {
        lockName = name
    }

    fun unlock() {
        lockName = null
    }

    fun isLockedBy(name: String): Boolean = lockName == name

    /** Starts [activity] as the actor's script, in place of the one running. */
    open fun addActivity(activity: rs.lib.mp.gl.actor.ActorScript) {
        runScript(activity)
    }

    fun clearActivity() = finishActivity()

    /** Plays [name] on the body track now, looping. */
    fun startAnimation(name: String) {
        playAnimation(0, AnimationOptions(name, true))
    }

    /** The place the actor is at, as its scripts name places (-1: none). */
    var locationId = -1

    /** The two-actor scene the actor is taking part in, if any. */
    var activeScene: ArenaBattle? = null

    fun setScene(scene: ArenaBattle?) {
        activeScene = scene
    }

    /** World x just off the viewport on the side [direction], where the actor leaves. */
    fun getExitX(direction: Int): Float = getOffViewportWorldX(direction)

    /** Runs the script; onFinish runs once it ends (finished or cancelled). */
    fun runScript(script: rs.lib.mp.gl.actor.ActorScript, onFinish: () -> Unit) {
        script.onFinish.once { onFinish() }
        runScript(script)
    }
}
