/*
 * Drives a knitting scene between the grandma and a cat. pickState chooses one shared KnitState
 * per step, and thinkingA and thinkingB each advance the shared counter, reset their actor's queue
 * and play that state's animations under the other actor's knitting path. Once state is FINISH,
 * both sides end the activity and their AI. CatSpawner places the cat beside the grandma's bench
 * and gives it a script. While the activity is active for both actors, that script either does
 * nothing or idle-loops the cat; otherwise it walks the cat away and finishes the interaction.
 */
package app.feed

import action.ResetCommand
import animal.behavior.Pose
import animal.behavior.TargetScriptAnimal
import app.command.FinishCommand
import app.command.GoCommand
import app.grandma.GrandmaActor
import app.grandma.GrandmaScript
import arena.ScriptArenaActor
import action.Action
import geom.Direction
import kotlin.random.Random
import geom.Vector2
import place.Location
import specs.HumanSpecs
import spine.actor.SpineActor
import util.Helpers
import village.HumanType
import village.cat.CatActor
import village.cat.CatActorBase

class KnittingActivity(private val grandma: GrandmaActor, cat: CatActor) : TwoActorScene(grandma, cat) {
    val activityName = "activity_knit"

    override fun getName(): String = activityName

    enum class KnitState {
        LOOP,
        FINISH,
        PLAY_HARD,
        PLAY_EASY,
        PLAY_TANGLED
    }

    var state = KnitState.LOOP
        private set
    /**
     * Number of tangled_loop repeats in a PLAY_TANGLED step, used by both actors.
     */
    private var tangledLoops: Int = 1

    /**
     * Maps each actor to the other's prefix: "grandma" gives "cat/knitting" and "cat" gives
     * "grandma/knitting". Other names throw from getValue.
     */
    private fun SpineActor.knittingPath() =
        mapOf("grandma" to "cat/knitting", "cat" to "grandma/knitting").getValue(requireName())

    override fun thinkingA(s: ScriptArenaActor) {
        require(s is GrandmaScript)
        val knotting = s.getArenaActor().knittingPath()
        advanceCounter(counter + 1)
        s.addCommand(ResetCommand())

        // FINISH ends the activity and the AI before any animation is queued, so nothing plays
        // after the last step.
        if (state == KnitState.FINISH) {
            s.arenaActor.finishActivity()
            s.endAi()
            return
        }

        if (state == KnitState.LOOP) {
            s.queueAnimation("bench/knitting/default")
        } else if (state == KnitState.PLAY_EASY) {
            s.playAnimation("${knotting}/play_easy")
        } else if (state == KnitState.PLAY_HARD) {
            s.playAnimation("${knotting}/clew_playing")
        } else if (state == KnitState.PLAY_TANGLED) {
            // After the tangle, the grandma also replays the bench start and the knitting start,
            // so she is back at the bench before the next step.
            s.playAnimation("${knotting}/tangled_start")
            repeat(tangledLoops) {
                s.playAnimation("${knotting}/tangled_loop")
            }
            s.addCommand(ResetCommand())
            s.playAnimation("${knotting}/tangled_end")
            s.playAnimation("bench/start")
            s.playAnimation("bench/knitting/start")
        }
    }

    override fun thinkingB(s: ScriptArenaActor) {
        require(s is CatActorBase)
        val knotting = s.getArenaActor().knittingPath()
        advanceCounter(counter + 1)
        s.addCommand(ResetCommand())

        if (state == KnitState.FINISH) {
            s.arenaActor.finishActivity()
            s.endAi()
            return
        }

        if (state == KnitState.LOOP) {
            s.queueAnimation("${knotting}/default")
        } else if (state == KnitState.PLAY_EASY) {
            s.playAnimation("${knotting}/play_easy")
        } else if (state == KnitState.PLAY_HARD) {
            s.playAnimation("${knotting}/clew_playing")
        } else if (state == KnitState.PLAY_TANGLED) {
            s.playAnimation("${knotting}/tangled_start")
            repeat(tangledLoops) {
                s.playAnimation("${knotting}/tangled_loop")
            }
            s.addCommand(ResetCommand())
            s.playAnimation("${knotting}/tangled_end")
        }
    }

    /**
     * pickState tests step > finishTick, so steps up to 10 can still pick play states and step 11
     * is the first to finish.
     */
    private val finishTick = 10  // loops until it stops

    protected override fun pickState() {
        if (step > finishTick) {
            state = KnitState.FINISH
            return
        }

        // Each pick starts from LOOP. There is a 10% chance of PLAY_TANGLED, then 30% of the rest
        // becomes PLAY_HARD or PLAY_EASY. That gives about 27% play and 63% LOOP overall.
        state = KnitState.LOOP

        // make pick
        if (Random.nextFloat() < 0.10f) {
            state = KnitState.PLAY_TANGLED
            return
        }

        if (Random.nextFloat() < 0.30f) {
            state = Helpers.pickOne(
                arrayOf(KnitState.PLAY_HARD, KnitState.PLAY_EASY)
            )
        }
    }

    companion object {
        private val benchOffset = Vector2(-110f, 0f)
    }

    inner class CatSpawner : TargetScriptAnimal(Location.Kind.BENCH) {
        init {
            // offsetX is the grandma's x position plus benchOffset's x of -110; a position of 200
            // gives 90. offsetZ is 65 plus benchOffset's y of 0.
            nodeId = 34
            val w = HumanSpecs.positionsX.getValue(HumanType.GRANDMA).toFloat()
            offsetX = w + benchOffset.toArray()[0]
            offsetZ = 65f + benchOffset.toArray()[1]
            direction = 2
            flipped = true
            locked = true
        }

        override fun createScript(): CatActorBase = CatKnitActivity()

        inner class CatKnitActivity : CatActorBase(name = "CatKnit") {
            override fun onThinkStep() {
                val knotting = cat.knittingPath()
                // Both actors must have the activity active and state must not be FINISH. If the
                // grandma's current activity is this one, nothing is pushed; otherwise the cat
                // gets an idle-loop script.
                if (grandma.isActivityActive(activityName) && cat.isActivityActive(activityName) && state != KnitState.FINISH) {
                    check(cat.activity == activityName)
                    if (grandma.activity == activityName) return

                    val script = CatKnitIdleActivity(knotting)
                    pushScript(script)
                } else {
                    // walk 100 units ahead of the cat, level with the bench spot
                    val catDir = Direction.sign(cat.direction)
                    val tp = this@KnittingActivity.world.arena.grid.cellFor(Location.Kind.BENCH)
                    // For example, a cat at x 500 whose direction sign is -1 walks to x 400, at
                    // the bench cell's center y.
                    val cx = cat.worldX + (100f * catDir)
                    val walkTo = Vector2(cx, tp.centerY)
                    addCommand(GoCommand(walkTo))
                    addCommand(FinishCommand())
                    // the knitting is over for the village too, even if the two never knitted together
                    root.interactionController.finish(this@KnittingActivity)

                    beginScript()
                }
            }

            override fun onEnter() {
                // Takes the y of this spawner's spot and sets the cat's pseudo-Z one below it;
                // onExit replaces that value with NaN.
                val y = this@KnittingActivity.spots.spotFor(this@CatSpawner.location).position.toArray()[1]
                cat.setPseudoZ(y - 1f)

                // With flag 1 the pose is applied straight to the cat actor; otherwise it is set
                // through this script.
                if (hasFlag(1)) {
                    cat.applyPose(Pose.SIT)
                } else {
                    setPose(Pose.SIT)
                }

                check(cat.goingActivity != null) { "cat has no goingActivity" }
                // When this callback is reached, the cat's activity ends. finishAction throws
                // IllegalStateException if the cat is already disposed.
                addCallback { finishAction(it) }
            }

            override fun onExit() {
                cat.setPseudoZ(Float.NaN)
            }

            private fun finishAction(it: Action) {
                check(!cat.isDisposed)
                cat.endActivity()
            }

            inner class CatKnitIdleActivity(private val knotting: String) : CatActorBase(name = "CatKnitIdle") {
                override fun onThinkStep() {
                    this.queueAnimation("${knotting}/default")
                }

                // The knitting's end lets the cat go.
                override fun onAiRemoved() {
                    end()
                }
            }
        }
    }
}
