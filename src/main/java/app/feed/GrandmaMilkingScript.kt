/*
 * Runs a two-actor milking scene in which grandma waits hidden until the cow takes up the
 * activity, then walks to the cow with the bucket raised and milks it. On the first think step,
 * thinkingA plays the start animation, and once that finishes it starts a timer. After that it
 * repeats milk actions until checkTimeout sets timedOut, and then it plays the end animation.
 * While this runs, thinkingB keeps the cow waiting or mooing, and both sides stop once timedOut is
 * set. The bucket must be created, by start or by WaitCowOnTarget.onStart, before any step touches
 * it.
 */
package app.feed

import action.Action
import action.Animation
import target.TargetCommand
import animal.behavior.TargetScriptAnimal
import app.command.EndCommand
import app.command.GoCommand
import app.grandma.GrandmaActor
import app.grandma.GrandmaScript
import app.village.cow.CowActor
import app.village.cow.CowScript
import arena.ArenaTarget
import arena.ScriptArenaActor
import app.AppContext
import geom.Direction
import core.GameSpeed
import app.script.ActionEvent.Target as TargetStep
import geom.Vector2
import village.VillageTarget
import arena.LandscapeLevel as Location
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import script.ActionEvent
import spine.actor.AnimationOptions
import spine.actor.SpineActor
import util.Helpers
import kotlin.math.roundToLong
import kotlin.random.Random

class GrandmaMilkingScript(
    private val grandma: GrandmaActor,
    private val cow: CowActor
) : TwoActorScene(grandma, cow) {
    /**
     * Both actors compare their activity against this name in every guard, so a mismatch makes the
     * scene finish at once.
     */
    val activityName = "activity_milking"

    /**
     * index of the milking spot
     */
    private val milkCap: Int = 25

    /**
     * animation variant, 2 adds the "2" suffix to the animation names
     */
    private var variant = 0

    /**
     * quick milking uses a fixed base duration (see [milkDuration])
     * and speeds the milking animation up as [milkCount] grows
     */
    private var quickMilk = false

    /**
     * Reading this before start or WaitCowOnTarget.onStart assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bucket: SpineActor

    /**
     * time when the bucket started filling, 0 before that
     */
    private var startTime = 0L

    /**
     * number of milking steps, drives the quick milking speed
     */
    private var milkCount = 0
    /**
     * Set only by checkTimeout and never cleared here, so once it is true every later think step
     * takes the ending branch.
     */
    private var timedOut = false

    /**
     * raiseBucket and lowerBucket each clear the other flag, so at most one of these two is true.
     */
    private var bucketRaised = false
    private var bucketLowered = false

    /**
     * time scale of the milking animation when milking is not quick
     */
    private var milkTimeScale = 1.0f

    /**
     * milking duration in millis
     */
    private var milkDuration = 10000L

    /**
     * For example, "start" gives "milk/start" when variant is 0 and "milk/start2" when variant is
     * 2.
     */
    fun animationPath(name: String): String {
        val animName = "milk/$name"
        if (variant == 2) {
            return "$animName$variant"
        }
        return animName
    }

    /**
     * The non-quick length is a whole number of seconds scaled by game speed. For example, a range
     * value of 20 gives 20000 ms, and with a factor of 2 that becomes 10000 ms.
     */
    fun rollMilkingParams() {
        variant = if (Random.nextBoolean()) 0 else 2
        quickMilk = Random.nextFloat() < 0.5f
        milkDuration = if (quickMilk) 10000L else 1000L * Helpers.randomRange(10L, 30L)
        milkDuration = (milkDuration / GameSpeed.factor).roundToLong()
    }

    /**
     * Does nothing until the start animation's callback has set startTime, and only fires strictly
     * after milkDuration has passed.
     */
    protected override fun checkTimeout() {
        if (startTime == 0L)
            return
        val now = AppContext.now()
        if (now - startTime > milkDuration) {
            timedOut = true
        }
    }

    override fun thinkingA(s: ScriptArenaActor) {
        require(s is GrandmaScript)

        // Bumped on every call, before the branch on step.
        advanceCounter(counter + 1)

        if (step == 0) {
            grandma.milking = true
            // Clears any carried bucket first; the start animation's "on" event later places it on
            // the ground.
            raiseBucket(false)
            val startCommand = Animation(animationPath("start"))
            startCommand.onEvent {
                if (it == "on") {
                    lowerBucket(true)
                }
            }
            s.enqueue(startCommand)

            // Runs after the queued start animation, so the milking time is measured from the end
            // of that animation rather than from when it was enqueued.
            s.addCallback { _: Action ->
                startTime = AppContext.now()
                val filling = bucket.spineObject.setAnimation(0, "filling", false)
                filling.trackTime = 0f
                // stretch the filling animation over the milking duration
                val gorozhanSide: Float = filling.trackDuration * 1000f / milkDuration
                filling.setTimeScale(gorozhanSide)
            }
            return
        }

        // The "off" event removes the ground bucket, and the stop callback ends grandma's AI after
        // the end animation.
        if (timedOut) {
            val endCommand = Animation(animationPath("end"))
            endCommand.onEvent {
                if (it == "off") {
                    lowerBucket(false)
                }
            }
            s.enqueue(endCommand)
            scheduleStopMilking(s)
            return
        }

        // Each milk step raises the count that drives the quick-milking speed.
        milkCount++
        s.enqueue(MilkEventAction())
    }

    override fun thinkingB(s: ScriptArenaActor) {
        require(s is CowScript) { "not ScriptCow, s=$s" }
        advanceCounter(counter + 1)
        if (timedOut) {
            // milking is over: moo and stop
            s.enqueue(Animation("idle/moo_2_big"))
            scheduleStopMilking(s)
            return
        }

        // The speed goes past 2 once milkCount / 25 * 8 exceeds 2, that is from milkCount 7 on (7
        // gives 2.24, 6 gives 1.92). From then on the cow moos on each step instead of waiting.
        if (quickMilk && computeMilkSpeed() > 2) {
            s.enqueue(Animation("idle/moo_2_big"))
            return
        }

        s.waitFor(100)
    }

    /**
     * Queued as a callback so the activity clears only after the actions enqueued before it have
     * run.
     */
    private fun scheduleStopMilking(n: ScriptArenaActor) {
        n.addCallback { _: Action ->
            n.arenaActor.clearActivity()
            n.endAi()
        }
    }

    /**
     * The ratio is capped at 1 and the result is floored at 1, so the speed stays in 1..8. For
     * example, 0 gives 1, 10 gives 3.2, and 25 or more gives 8.
     */
    private fun computeMilkSpeed(): Float {
        val cap = milkCap.toFloat()
        return 1f.coerceAtLeast(1f.coerceAtMost(milkCount / cap) * 8)
    }

    /**
     * Repeating the current state returns early, so calls are idempotent.
     */
    private fun raiseBucket(raised: Boolean) {
        if (bucketRaised == raised) {
            return
        }
        bucketRaised = raised
        if (bucketRaised) {
            // Clears the ground bucket first, so the two bucket states never show together.
            lowerBucket(false)
            grandma.hideLayer("bucket")
            // bucket offset 30 up
            val v = Vector2(0f, -30f)
            // Attached in grandma's current facing, shifted 30 units up.
            grandma.attachItem(grandma.direction, 2, "bucket", null, 0f, 1f, v)
        } else {
            grandma.hideLayer("bucket")
        }
    }

    private fun lowerBucket(lowered: Boolean) {
        if (bucketLowered == lowered) {
            return
        }
        bucketLowered = lowered
        if (bucketLowered) {
            // Drops any carried bucket before the bucket layer is shown on the ground.
            raiseBucket(false)
            grandma.hideLayer("bucket")
            grandma.showLayer("bucket", "bucket")
            // bucket offset 30 down
            val v = Vector2(0f, 30f)
            // Unlike the raised case, this uses fixed direction 2, shifted 30 units down.
            grandma.attachItem(2, 4, "bucket", null, 0f, 1f, v)
        } else {
            grandma.hideLayer("bucket")
        }
    }

    override fun getName(): String = activityName

    /** Rolls this milking's variant, speed and length. */
    fun setup() = rollMilkingParams()

    /** The milking her wander goes to (she walks to the cow, not in from the house): noted, with the bucket. */
    fun start() {
        rollMilkingParams()
        grandma.landscapeInfo.setGmtTimestamp("cow_milking_timestamp")
        // The bucket's spine object is reused by the filling callback and by the full-bucket
        // callback.
        bucket = root.characterFactory.getGrandmaBucket { it.startAnimation("empty") }
    }

    /** Where the cow stands to be milked. */
    fun getTarget(): ArenaTarget = BackyardCowSpawn()

    /**
     * Each read builds a new BackyardCowSpawn.
     */
    val spawnPoint: ArenaTarget get() = getTarget()

    /** Grandma's walk to the cow, which starts the milking. */
    fun CowCallback() = GoToCowMilking()

    /** Grandma's start: she waits at the house for the cow. */
    fun EnterScript() = WaitCowOnTarget()

    /**
     * Keeps grandma hidden at node 2 until the cow is in the activity, then starts her walk to the
     * cow.
     */
    inner class WaitCowOnTarget : GrandmaScript("ScriptGrandmaWaitCowOnTarget") {
        override fun onThinkStep() {
            @Suppress("DuplicatedCode")
            if (!cow.isActivityActive(activityName) || !grandma.isActivityActive(activityName)) {
                finish()
                return
            }

            // Grandma comes out and walks to the cow only after the cow has taken up the milking activity.
            if (cow.activity == activityName) {
                grandma.visible = true
                grandma.direction = 2
                raiseBucket(true)
                // The cast throws if grandma's interaction is not a GrandmaMilkingScript.
                val target: GoToCowMilking = (grandma.interaction as GrandmaMilkingScript).GoToCowMilking()
                val command = TargetCommand(target)
                command.context = context
                runSubCommand(command)
                return
            }

            // Polls every 100 ms until the cow's current activity matches.
            waitFor(100)
        }

        override fun onStart() {
            @Suppress("DuplicatedCode")
            setPositionToNode(2)
            grandma.startAnimation("idle/0")
            grandma.visible = false
            // Records the milking time on grandma's landscape info, as start also does.
            grandma.landscapeInfo.setGmtTimestamp("cow_milking_timestamp")
            bucket = village.characterFactory.getGrandmaBucket {
                it.startAnimation("empty")
            }
        }

        // Resets grandma's activity state however the wait ends.
        override fun onExit() {
            grandma.resetActivityState()
        }
    }

    /**
     * Places the cow 80 units along x from the milking spot's position, at the spot's second
     * coordinate.
     */
    inner class BackyardCowSpawn : TargetScriptAnimal(Location.Kind.BACKYARD) {
        init {
            fixedX = this@GrandmaMilkingScript.root.spots.spot(milkCap).position.values[0] + 80f
            fixedZ = this@GrandmaMilkingScript.root.spots.spot(milkCap).position.values[1]
            direction2 = 2
            this.flipped = true
            this.autoResolve = true
        }

        override fun createScript(): CowScript {
            return BackyardCowWalk(this@GrandmaMilkingScript)
        }

        inner class BackyardCowWalk(private val milkingScript: GrandmaMilkingScript) : CowScript() {
            override fun onStart() {
                cow.startAnimation("walk/stay")
                cow.enterGoingActivity()
            }

            /**
             * The cow moos while it waits for grandma and goes quiet once she is in the activity.
             */
            override fun onThinkStep() {
                @Suppress("DuplicatedCode")
                if (!milkingScript.grandma.isActivityActive(milkingScript.activityName) || !cow.isActivityActive(milkingScript.activityName)) {
                    // the milking is over, or grandma is not coming to it: the cow walks off free
                    cow.clearActivity()
                    // Sends the cow off on a plain walk that waits its turn, then restarts the
                    // cow's default script.
                    val command = GoCommand()
                    command.setWaitTurn(true)
                    enqueue(command)
                    beginScript()
                    return
                }

                if (milkingScript.grandma.activity == milkingScript.activityName) {
                    return
                }

                // Each mooing step picks one of two moos at even odds.
                enqueue(if ((Random.nextFloat() < 0.5f)) Animation("idle/moo_2_big") else Animation("idle/moo_1"))
            }
        }
    }

    /**
     * Stops grandma at the milking node, 10 units back on z, facing direction 2 and flipped.
     */
    inner class GoToCowMilking : ArenaTarget() {
        init {
            nodeId = milkCap
            offsetZ = -10f
            direction2 = 2
            this.flipped = true
            this.autoResolve = true
        }
        override fun createScript(): ActionEvent {
            return GoGrandmaMilking(this@GrandmaMilkingScript)
        }

        /**
         * brings the grandma to the cow, or away with the full bucket once the milking is over
         */
        inner class GoGrandmaMilking(private val milkingScript: GrandmaMilkingScript) : GrandmaScript("goGrandmaMilking") {
            override fun onStart() {
                grandma.enterGoingActivity()
                grandma.startAnimation("idle/0")
            }

            override fun skipBaseAnim(baseAnim: String): Boolean {
                return false
            }

            override fun onThinkStep() {
                @Suppress("DuplicatedCode")
                if (!grandma.isActivityActive(milkingScript.activityName) || !milkingScript.cow.isActivityActive(milkingScript.activityName)) {
                    // Once the path is done, grandma turns around, carries the bucket and switches
                    // it to "full" before walking to the village target and ending.
                    addCallback({ _: Action ->
                        grandma.direction = Direction.opposite(grandma.direction)
                        milkingScript.raiseBucket(true)
                        val bucket = milkingScript.bucket
                        bucket.spineObject.setAnimation(0, "full", false)
                    })
                    val target = VillageTarget()
                    target.flipped = true
                    runSubCommand(TargetCommand(target))
                    enqueue(EndCommand())
                    return
                }

                // While the cow is still walking to the spot, grandma goes to her wait position
                // and polls every 100 ms.
                if (milkingScript.cow.goingActivity == milkingScript.activityName) {
                    enqueue(GoCommand(home.waitPosition))
                    waitFor(100)
                    return
                }

                // Walks to the cow's target position, then hands the interaction to this scene so
                // its thinking methods take over.
                runSubCommand(TargetStep(milkingScript.cow.targetPosition))
                addCallback({ _: Action ->
                    interaction = milkingScript
                })
            }

            /**
             * Leaves grandma with no bucket attached whichever way the walk ends.
             */
            override fun onExit() {
                milkingScript.raiseBucket(false)
                milkingScript.lowerBucket(false)
            }

        }
    }


    // separate action to attach sound event listener
    private inner class MilkEventAction : Action() {

        /**
         * Drives track 0 forward by the frame time.
         */
        override fun update(dt: Float) {
            updateTrack(0, dt)
        }

        /**
         * In quick mode the speed is read once per action, so it only changes between milk steps.
         */
        override fun start() {
            val options = AnimationOptions(
                animationPath("milk"),
                false,
                // quick milking speeds up with milkCount, otherwise the fixed time scale is used
                timeScale = (if (quickMilk) computeMilkSpeed() else milkTimeScale)
            )
            val track = owner().scriptHelper.playAnimation(0, options)
            // The listener is attached only when playAnimation returns a track.
            track?.setListener { state, trackIndex, entry, type -> onMilkSound(state, trackIndex, entry, type) }
        }

        override val name = "milking"

        private fun onMilkSound(state: SpineAnimationState, index: Int, entry: SpineTrackEntry, eventName: String) {
            if (eventName == "milk") {
                // Gives 1, 2 or 3, which picks one of three milking sounds.
                val randomIndex = Random.nextInt(3) + 1
                owner().arenaActor.soundPlayer.playSound("milking_${randomIndex}.ogg")
            }
        }

    }

    companion object
}
