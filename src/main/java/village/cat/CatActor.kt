package village.cat

import animal.behavior.Pose
import arena.LandscapeLevel.LevelId
import common.FloatRange
import java.util.concurrent.atomic.AtomicBoolean
import arena.ActivityResult
import arena.BaseArena
import arena.ArenaScript
import arena.ArenaTarget
import arena.ScriptArenaActor
import geom.Vector2
import action.Action
import creature.AnimalActor
import kotlin.math.pow
import motion.SpeedConfig
import movement.SpeedTransition
import rs.core.debug
import rs.lib.mp.gl.actor.ActorScript
import spine.actor.FloatValue
import text.Formatter

class CatActor(arena: BaseArena) : AnimalActor(arena) {
    companion object {
        val sitIdleAnims = Formatter.numbered("sit/idle_", 5, 1)
        private const val SIT_TRACKS = "sit/tracks"
        private val sitTracksHead = "$SIT_TRACKS/head"
        private val sitTracksTail = "$SIT_TRACKS/tail"
        val lieRestIdleAnims = Formatter.numbered("lie/rest/idle_", 4, 1)
        private const val IDLE_LOCK = "idle"

        @JvmStatic
        fun getSitTracks(): Array<String> = sitIdleAnims
    }

    var walkTime = 0L
    var sitTime = 0L
    var lieTime = 0L

    /** When the cat last sat down to wait by grandpa's fishing rod. */
    var fishingTime = 0L

    /** Held while a scene (the UFO's) has the cat. */
    val busyEvent = AtomicBoolean(false)

    /** The level the cat is on. */
    var state: LevelId
        @JvmName("getLevelState") get() = state2
        @JvmName("setLevelState") set(value) = setState(value)

    init {
        setName("cat")
        setAssetName("cat")
        setAssetFolder("cat")
        setSkinNames(arrayOf("cat.skel"))
        setIdleAnimation("walk/default")
        setFlipState(2)
        setScale(0.32812497f)
        setTrackedState(true)
        setActorHeight(60.0f)
        setRunState(
            SpeedConfig().apply {
                setAnimationName("run")
                setTimeScale(6.7f)
                // Both ranges are scaled by getFlags, the same factor used for the transition
                // distances below.
                setStartPoint(FloatValue(19.26f * getProjectedScale()))
                setEndPoint(FloatValue(203.7f * getProjectedScale()))
                setEnabled(true)
            },
        )
        setExtraData(
            mapOf(
                ("run" to "walk") to SpeedTransition(getProjectedScale() * 388.07f, "run/to_walk"),
                ("walk" to "run") to SpeedTransition(getProjectedScale() * 106.3f, "run/from_walk"),
            ),
        )
        setRunSpeed(400.0f)
        setDirectionChanging(true)
    }

    override fun getAnimationWeight(animName: String): Float {
        if (animName == "walk/stop") {
            val resolvedAnimName =
                when {
                    getSpineObject2().state.hasAnimation(animName) -> animName
                    getSpineObject2().state.hasAnimation("walk/end_left") -> "walk/end_left"
                    else -> "walk/end_right"
                }
            // The 0.75 and 0.3 here match the cut-offs in getEffectiveScale, where the cat moves
            // only before that share of the clip.
            return computeAnimationLength(resolvedAnimName, getWalkSpeed() * getEffectiveScale(), 0.75f)
        }
        if (animName == "run/stop") {
            val resolvedAnimName =
                when {
                    getSpineObject2().state.hasAnimation(animName) -> animName
                    getSpineObject2().state.hasAnimation("run/end_left") -> "run/end_left"
                    else -> "run/end_right"
                }
            return computeAnimationLength(resolvedAnimName, getRunSpeed(), 0.3f)
        }
        return super.getAnimationWeight(animName)
    }

    override fun computeAnimationSpeed(name: String, f1: Float): Float {
        // Track overlays never move the cat.
        if (name.startsWith("walk/tracks")) return 0.0f
        val walkSpeed = getWalkSpeed() * getEffectiveScale()
        when (name) {
            "walk/start" -> {
                // Speed grows with the square root of progress, so at progress 0.25 it is already
                // half of walk speed.
                return (walkSpeed - 0.0f) * f1.pow(0.5f) + 0.0f
            }
            "idle/shakes_off" -> {
                // The cat stays still until the last quarter of the clip, then moves at walk
                // speed.
                return if (f1 > 0.75f) walkSpeed else 0.0f
            }
            "idle/turn_back_and_back" -> {
                return if (f1 > 0.8f) walkSpeed else 0.0f
            }
            "walk/stop" -> {
                return if (f1 < 0.75f) walkSpeed else 0.0f
            }
            "run/stop" -> {
                return if (f1 < 0.3f) getRunSpeed() else 0.0f
            }
            "run/to_walk" -> {
                val f = 3.0f
                val runSpeed = getRunSpeed()
                // smoothstep eased with a cube root, from run speed down to walk speed
                return runSpeed + (walkSpeed - runSpeed) * (f1 * f1 * (f - 2.0f * f1)).pow(1.0f / 3.0f)
            }
        }
        return super.computeAnimationSpeed(name, f1)
    }

    override fun createPoseActivity(pose: Pose): Action = ChangePoseCommand(pose)

    override fun canHandleActivity(request: String): Boolean {
        val script = getScript()
        if (script is ScriptArenaActor) {
            // Only a ScriptArenaActor script can accept a request, and any other script refuses
            // it.
            return script.requestActivity(request) == ActivityResult.ACCEPT
        }
        return false
    }

    fun applyOrangeTint() {
        setSkinName("orange")
        val state = getRunState()
        state.setEnabled(true)
        // The orange skin swaps the first range for a span of two values and replaces the second
        // range.
        state.setStartPoint(FloatValue(22.2f * getProjectedScale(), 24.3f * getProjectedScale()))
        state.setEndPoint(FloatValue(37.1f * getProjectedScale()))
    }

    override fun doDispose() {
        super.doDispose()
        debug("Cat.doDispose(), isDisposed=" + isDisposed() + ", script=" + getScript())
    }

    fun setLocation(level: LevelId) = setState(level)

    /** Runs [script] as the cat's script (the arena's name for it). */
    fun playScript(script: ActorScript) = runScript(script)

    fun setSpotKind(level: LevelId) = setState(level)

    /** The second cat is the black one; the first is orange. */
    fun setSecond(value: Boolean) {
        if (value) setDefaultSkin("black") else applyOrangeTint()
    }

    /** Started and shown, ready for a scene to place it. */
    override fun prepare() {
        super.prepare()
        isVisible = true
    }

    /** Where the cat may walk: the view, less a margin at each side. */
    fun getWalkRange(): FloatRange = getPaddedViewportRange()

    /** World x just off the viewport on the side [direction], where the cat comes in from. */
    fun xForDirection(direction: Int): Float = computeWorldX(direction)

    fun setMovementType(type: String) {
        speedName = type
    }

    fun stopMovement() = setMoving(false)

    /** Takes [pose] at once, with no change animation. */
    fun applyPose(pose: Pose) {
        this.pose = pose
    }

    /** Takes [pose] at once (the scenes' name for setting it). */
    @JvmName("setPoseAtOnce")
    fun setPose(pose: Pose) {
        this.pose = pose
    }

    /** The cat's way to the activity ends: it is in it now. */
    fun endActivity() = enterGoingActivity()

    /** The activity the cat was going to is the one it is in now. */
    fun prepareActivityState() = enterGoingActivity()

    /** Where one who comes to play with the cat goes: the cat's own place. */
    val targetPoint: Vector2
        get() = Vector2(worldX, worldZ)

    /** The cat's running script, if it is an arena script. */
    fun getScriptActor(): ArenaScript? = script as? ArenaScript

    /** Whether the cat goes to [target] now: it is free, the target is on its level (or any), and it takes up grandma's scene. */
    fun canEnter(target: ArenaTarget): Boolean {
        val scene = (arena as village.VillageArena).grandma.target as? app.feed.TwoActorScene ?: return false
        return !hasActivity() && (target.levelId == LevelId.undefined || target.levelId == state) && scene.ask(::canHandleActivity)
    }

    fun hasActivity(): Boolean = activity != null || goingActivity != null

    /** Shown; still (its clips paused) unless [animated]. */
    fun setVisibleAnimated(animated: Boolean) {
        isVisible = true
        spineObject.isPlaying = animated
    }

    /** Held idle (hidden in the UFO) until a scene lets it go. */
    fun setIdleLocked(locked: Boolean) {
        if (locked) lock(IDLE_LOCK) else if (isLockedBy(IDLE_LOCK)) unlock()
    }

    /** Grandma petting the cat on the bench; the bench draws it again only a while later. */
    fun setLastPetTime(time: Long) {
        walkTime = time
    }

    /** The cat drinking at the bowl; an empty bowl draws it again only a while later. */
    fun setLastMilkTime(time: Long) {
        sitTime = time
    }

    fun startLife() {
        // The script is built and run only after the async load, so the rest mode is set before it
        // starts.
        loadAsync {
            val catRestScript = CatWanderScript()
            catRestScript.enableRest()
            runScript(catRestScript)
        }
    }

    fun test() {
        loadAsync {
            runScript(CatTestScene())
        }
    }
}
