/*
 * Runs a scripted grandpa workout scene. It picks a standing spot through WorkoutTarget, dresses
 * the character by season and outfit type, and queues exercise animations chosen by season and
 * variant. WheelAction and the two moonwalk actions drive track 0 of the track controller
 * directly, and the moonwalk actions also move the actor's worldX. MoonwalkRightAction records the
 * start point in position and sets trackMoonwalk. MoonwalkLeftAction reuses that position and
 * replaces trackMoonwalk, so the right leg must run before the left one, which is the order
 * playMoonwalk enqueues them in.
 */
package app.grandpa

import action.Action
import action.Animation
import arena.ArenaTarget
import app.AppContext
import geom.Direction
import geom.Vector2
import rs.lib.mp.spine.SpineTrackEntry
import script.ActionEvent
import spine.actor.SpineActor
import util.WeightedRandom
import wardrobe.OutfitConfig.OutfitType
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * variant picks the routine in startWorkout: 0 gives four shuffled workouts, 1 gives one
 * weighted-random exercise, 2 gives lotus poses. Any other value queues nothing before
 * finishScript.
 */
class GrandpaWorkoutScene(val variant: Int): BaseScene("grandpa_workout") {
    /**
     * Lazy, so WorkoutTarget's init reads season, variant and rng on the first getStateMachine
     * call. A season set before that call still affects the node choice.
     */
    private val workoutTarget: ArenaTarget by lazy { WorkoutTarget() }
    /**
     * Assigned in each moonwalk action's start and read in its update; lateinit, so an update
     * before any start would throw.
     */
    private lateinit var trackMoonwalk: SpineTrackEntry
    /**
     * The JVM name keeps the generated setter from clashing with the explicit setSeason(String?),
     * which has the same JVM signature.
     */
    @set:JvmName("setSeasonValue")
    var season: String? = null

    fun setSeason(value: String?) {
        season = value
    }
    /**
     * Start point captured by MoonwalkRightAction and used by MoonwalkLeftAction as the spot to
     * slide back to.
     */
    private var position = Vector2()

    /**
     * Any walk animation named here resolves to "rotation/0" in resolveWalkAnim.
     */
    private val workoutAnims = arrayOf(
        "fitness/wheel/wheel_idle",
        "fitness/wheel/wheel_start",
        "fitness/wheel/wheel_finish",
        "fitness/lotos_face_finish",
        "mini_scene/sweat",
        "fitness/headstand",
        "fitness/workout_1",
        "fitness/workout_2",
        "fitness/workout_3",
        "fitness/workout_4",
        "fitness/press_finish",
        "fitness/workout_plank_finish",
        "fitness/slopes",
        "fitness/sit_up1",
        "fitness/moon_walk",
        "fitness/press_start",
        "fitness/workout_plank_start",
        "fitness/breath_after_workout",
        "fitness/lotos_position_start",
        "fitness/lotos_position_idle",
        "fitness/lotos_position_finish",
        "fitness/lotos_face_start",
        "fitness/lotos_face_idle",
        "fitness/lotos_face_idle_levetation")

    override fun getStateMachine(): ArenaTarget = workoutTarget

    override fun applyOutfit() {
        // The autumn outfit takes precedence over the configured outfit type.
        outfit.setClothes(when {
            season == "autumn" -> "naked_flowers"
            else -> when (outfitConfig.type) {
                OutfitType.NAKED       -> outfit.defaultClothes()
                OutfitType.HEADBAND    -> "sport"
                OutfitType.WINTER_HAT  -> "sport2"
            }
        })
    }

    override fun startWorkout() {
        // Wheel speeds follow walkSpeed: with walkSpeed 2, wheel_start gives 0.5 and wheel_idle
        // gives 2. wheel_finish gives full speed only while delta is below 0.6 and 0 after that;
        // every other name gets NaN.
        animator.setSpeedResolver { name, delta ->
            when (name) {
                "fitness/wheel/wheel_start"  -> 0.25f * animator.walkSpeed
                "fitness/wheel/wheel_idle"   -> animator.walkSpeed  * 1.0f
                "fitness/wheel/wheel_finish" -> if (delta < 0.6f) animator.walkSpeed * 1.0f else 0f
                else -> Float.NaN
            }
        }

        // Autumn queues only the wheel-and-slopes pair, then the finish.
        if (season == "autumn") {
            // Autumn ignores variant entirely.
            playAutumn()
            finishScript()
            return
        }

        when (variant) {
            0 -> playWorkoutSequence()
            1 -> playPressAndPlank()
            2 -> playLotosSequence()
        }
        finishScript()
    }

    override fun resolveWalkAnim(walkAnim: String, isZoomed: Boolean): String {
        return if (walkAnim in workoutAnims) "rotation/0" else super.resolveWalkAnim(walkAnim, isZoomed)
    }

    // Lotus poses never fall back to the base animation.
    override fun allowsBaseAnim(baseAnim: String): Boolean {
        if (setOf(
                "fitness/lotos_face_finish",
                "fitness/lotos_position_start",
                "fitness/lotos_position_idle",
                "fitness/lotos_position_finish",
                "fitness/lotos_face_start",
                "fitness/lotos_face_idle",
                "fitness/lotos_face_idle_levetation").contains(baseAnim)) {
            return false
        }
        return super.allowsBaseAnim(baseAnim)
    }

    /**
     * Shuffling 0..3 plays each of the four workouts exactly once in random order, each after a
     * random facing. The sweat check starts from the second exercise, so for the order 2,0,3,1,
     * workout_3 is never followed by sweat.
     */
    private fun playWorkoutSequence() {
        (0..3).shuffled().forEachIndexed { i, exercise ->
            when (exercise) {
                0 -> { enqueue(DirectionAction(Direction.random())); enqueue(Animation("fitness/workout_1")) }
                1 -> { enqueue(DirectionAction(Direction.random())); enqueue(Animation("fitness/workout_2")) }
                2 -> { enqueue(DirectionAction(Direction.random())); enqueue(Animation("fitness/workout_3")) }
                3 -> { enqueue(DirectionAction(Direction.random())); enqueue(Animation("fitness/workout_4")) }
            }
            // Adds sweat with roughly 60% chance, because it triggers when nextFloat is above 0.4.
            if (i >= 1 && rng.nextFloat() > 0.4f) {
                enqueue(Animation("mini_scene/sweat"))
            }
        }
        enqueue(Animation("fitness/breath_after_workout", true))
    }

    /**
     * All seven lambdas carry the same weight; pick() returns one, and the trailing () runs it to
     * enqueue that exercise.
     */
    private fun playPressAndPlank() {
        val weight = 0.1f
        WeightedRandom(arrayOf(
            weight to { playPress() },
            weight to { playPlank() },
            weight to { playSlopes() },
            weight to { playWheel() },
            weight to { playSitUp() },
            weight to { playMoonwalk() },
            weight to { playHeadstand() },
        )).pick()()
        // Draws from the global Random rather than rng; sweat is added when the value is below
        // 0.6.
        if (Random.nextFloat() < 0.6f) {
            enqueue(Animation("mini_scene/sweat"))
        }
        enqueue(Animation("fitness/breath_after_workout", true))
    }

    private fun playPress() {
        enqueue(DirectionAction(Direction.random()))
        enqueue(Animation("fitness/press_start"))
        // nextInt(3, 7) excludes 7, so this loops 3 to 6 times.
        repeat(rng.nextInt(3, 7)) { enqueue(Animation("fitness/press_anmation", true)) }
        enqueue(Animation("fitness/press_finish", true))
    }

    private fun playPlank() {
        enqueue(DirectionAction(Direction.random()))
        enqueue(Animation("fitness/workout_plank_start"))
        // Loops 2 to 5 times.
        repeat(rng.nextInt(2, 6)) { enqueue(Animation("fitness/workout_plank_idle", true)) }
        enqueue(Animation("fitness/workout_plank_finish", true))
    }

    private fun playSlopes() {
        enqueue(DirectionAction(Direction.random()))
        enqueue(Animation("fitness/slopes"))
    }

    private fun playAutumn() {
        // A count of 0 queues wheel_start straight into wheel_finish, with no idle loops.
        enqueue(WheelAction(0))
        enqueue(Animation("fitness/slopes"))
    }

    private fun playWheel() {
        // Gives 1 or 2, and both wheel legs use the same count.
        val turns = Random.nextInt(1, 3)
        // These two callbacks bracket the wheel legs: inertia is switched on before them and off
        // after them.
        addCallback { spineActor.setInertiaMode(SpineActor.InertiaMode.INERTIA) }
        enqueue(DirectionAction(2))
        enqueue(WheelAction(turns))
        enqueue(DirectionAction(1))
        enqueue(WheelAction(turns))
        addCallback { spineActor.setInertiaMode(SpineActor.InertiaMode.NO_INERTIA) }
    }

    private fun playHeadstand() {
        enqueue(DirectionAction(Direction.random()))
        enqueue(Animation("fitness/headstand"))
    }

    private fun playLotosSequence() {
        // This local rng shadows the scene's rng and is seeded from AppContext.randomSeed();
        // shuffled() still uses the default random source. take(2) keeps both poses, so only their
        // order varies.
        val rng = Random(AppContext.randomSeed())
        (0..1).shuffled().take(2).forEach { anim ->
            when (anim) {
                0 -> {
                    enqueue(Animation("fitness/lotos_position_start"))
                    // Loops 4 or 5 times.
                    repeat(rng.nextInt(4, 6)) { enqueue(Animation("fitness/lotos_position_idle", true)) }
                    enqueue(Animation("fitness/lotos_position_finish", true))
                }
                1 -> {
                    enqueue(Animation("fitness/lotos_face_start"))
                    repeat(rng.nextInt(4, 6)) { enqueue(Animation("fitness/lotos_face_idle", true)) }
                    // 8 of the 10 possible values (0 to 7) choose the levitation idle.
                    if (rng.nextInt(10) < 8) enqueue(Animation("fitness/lotos_face_idle_levetation", true))
                    else                     enqueue(Animation("fitness/lotos_face_idle",            true))
                    enqueue(Animation("fitness/lotos_face_finish", true))
                }
            }
        }
    }

    private fun playSitUp() {
        enqueue(DirectionAction(Direction.random()))
        enqueue(Animation("fitness/sit_up1"))
    }

    private fun playMoonwalk() {
        enqueue(DirectionAction(1))
        enqueue(MoonwalkRightAction())
        enqueue(MoonwalkLeftAction() )
    }

    inner class WheelAction(private val wheelCount: Int): Action() {
        override val name = "wheel(${wheelCount})"
        override fun start() {
            // Horizontal velocity is zeroed before the animations; the Vector2's y feeds
            // velocity.z.
            spineActor.setInertiaMode(SpineActor.InertiaMode.INERTIA)
            val velocity = spineActor.velocity
            val zero = Vector2(0f)
            velocity.x = zero.x
            velocity.z = zero.y

            // All animations queue on track 0: one start, then |wheelCount| idles, then the
            // finish.
            trackController.play(0, "fitness/wheel/wheel_start", false)
            repeat(abs(wheelCount)) {
                trackController.play(0, "fitness/wheel/wheel_idle", false, true)
            }
            trackController.play(0, "fitness/wheel/wheel_finish", false, true)
        }

        /**
         * The action only advances track 0; it ends when the base Action's own logic decides it is
         * done.
         */
        override fun update(dt: Float) { advance(0, dt) }
    }

    inner class MoonwalkRightAction: Action() {
        override val name = "moonwalkR"

        override fun start() {
            // Stores the current position in the shared field so the left leg can return to it.
            position = currentPosition
            // checkNotNull throws IllegalStateException if play returns null.
            trackMoonwalk = checkNotNull(trackController.play(0, "fitness/moon_walk", false))
            // rotation/0 is queued after moon_walk; when it completes, the action faces direction
            // 2 and finishes.
            checkNotNull(trackController.play(0, "rotation/0", false, true)).runOnComplete { finishMoonwalk() }
            val velocity = spineActor.velocity
            val zero = Vector2(0f)
            velocity.x = zero.x
            velocity.z = zero.y
        }

        private fun finishMoonwalk() {
            setDirection(2)
            finish()
        }

        // Slides from the start point to 70 units right over the moonwalk animation.
        override fun update(dt: Float) {
            // alpha is elapsed time over total time, clamped to 0..1. For trackTime 0.5 and 1.5
            // remaining, alpha is 0.25 and worldX is start x + 17.5.
            val targetPos = position.add(Vector2(70f, 0f))
            val trackTime = trackMoonwalk.trackTime
            val totalTime = trackMoonwalk.trackRemainingTime + trackTime
            val alpha = min(max(trackTime / totalTime, 0f), 1f)
            actor.worldX = position.x + (targetPos.x - position.x) * alpha
        }
    }

    inner class MoonwalkLeftAction: Action() {
        override val name = "moonwalkL"

        override fun start() {
            // position is not re-read here, so this leg depends on the value MoonwalkRightAction
            // stored.
            trackMoonwalk = checkNotNull(trackController.play(0, "fitness/moon_walk", false, true))
            val moonWalkStopEntry = checkNotNull(trackController.play(0, "rotation/0", false, true))
            moonWalkStopEntry.runOnComplete { finishMoonwalk() }
        }

        private fun finishMoonwalk() {
            setDirection(1)
            finish()
        }

        // Slides back from 70 units right to the start point over the moonwalk animation.
        override fun update(dt: Float) {
            val targetPos = position.add(Vector2(70f, 0f))
            val trackTime = trackMoonwalk.trackTime
            val totalTime = trackMoonwalk.trackRemainingTime + trackTime
            val alpha = min(max(trackTime / totalTime, 0f), 1f)
            // The mirror of the right leg: alpha 0.25 puts worldX at start x + 52.5.
            actor.worldX = targetPos.x + (position.x - targetPos.x) * alpha
        }
    }

    private inner class WorkoutTarget: ArenaTarget() {
        init {
            // Only variant 2 can use node 8, and only on half of the draws.
            val useAlternateStand = variant == 2 && rng.nextInt(2) == 0

            // The cases are checked in order. Autumn uses node 0, offset in z by a quarter of the
            // y gap between nodes 0 and 2. Otherwise node 8 is used when useAlternateStand is
            // true. Failing that, node 9 is used on a coin flip. The last case is node 5, offset
            // toward node 9 by 20–50% of the gap; for example, nextFloat 0.5 gives 0.35.
            nodeId = when {
                season == "autumn" -> {
                    offsetZ = (zTree.node(0).position.y - zTree.node(2).position.y) * 0.25f
                    0
                }
                useAlternateStand -> 8
                rng.nextInt(2) == 0 -> 9
                else -> {
                    val fraction = rng.nextFloat() * 0.3f + 0.2f
                    val pos = zTree.node(9).position.sub(zTree.node(5).position).scale(fraction)
                    offsetX = pos.x
                    offsetZ = pos.y
                    5
                }
            }

            // Facing is set to 1 whichever node was chosen.
            direction2 = 1
        }

        /**
         * The scene itself supplies the script this target runs.
         */
        override fun createScript(): ActionEvent = this@GrandpaWorkoutScene
    }

    companion object {
    }
}
