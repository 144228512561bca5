/*
 * Drives an animal to an ArenaTarget and then hands over to the target's own script or a level
 * change. doStart takes one of three paths. It can place the actor at once (flag bit 1 or
 * skipRoute), or queue a walk. When the target lies on another level, the walk is preceded by a
 * walk-off, hide, wait and reappear. Otherwise it only turns to the target's facing. Paths that
 * queue commands end in beginScript, and the next onThinkStep runs pickTargetAction; the others
 * call pickTargetAction directly. That draws a random allowed move, runs the target script if
 * there is one, then requests a transition or turn and asks finishWhenDone to end the activity.
 */
package animal.behavior

import action.Action
import app.command.GoCommand
import app.command.MotionCommand
import app.command.WaitCommand
import arena.ActivityResult
import arena.ArenaTarget
import arena.IdleAction
import arena.LandscapeLevel
import arena.ScriptArenaActor
import geom.Direction
import geom.Vector2
import arena.LandscapeLevel as Location
import logging.ErrorLogger
import rs.lib.mp.gl.actor.Actor2d
import script.ActionEvent
import spine.actor.SpineActor
import util.Helpers
import village.DebugDestinationActor
import kotlin.math.abs

class GoTargetAnimal(private val target: ArenaTarget) : BaseActivity("goTargetAnimal") {
    /**
     * Callback run after the walk-off and the wait: it moves the animal onto the target's level
     * where it left, facing back in. Example: after walking off toward d, direction becomes
     * flip(d) and worldX becomes computeWorldX(flip(flip(d))), the x of side d. Throws for the
     * animal named cat when its state2 is neither holder nor the target's level.
     */
    private fun stepTowardTarget(activity: GoTargetAnimal, direction: Int, it: Action) {
        if (activity.animal.state2 != LandscapeLevel.LevelId.holder && activity.animal.state2 != target.levelId && activity.animal.name == "cat") {
            throw IllegalStateException("Unexpected cat level change")
        }
        activity.animal.setState(target.levelId)
        // It comes into view again on the new level.
        activity.animal.isVisible = true
        activity.animal.direction = Direction.flip(direction)
        activity.animal.worldX = activity.animal.computeWorldX(Direction.flip(activity.animal.direction))
    }

    /**
     * Created on first access; doFinish reads sprite too, so it is built there even if it was
     * never shown.
     */
    private val spriteLazy by lazy { createSprite(this) }

    private val sprite: DebugDestinationActor get() = spriteLazy

    /**
     * Motion name for each MotionCommand queued in doStart; only its value at doStart time is
     * used.
     */
    var motionName = "walk"

    /**
     * When set, doStart attaches the debug sprite at the walk's destination.
     */
    private var showShadow = rs.core.MpLogger.rd

    /**
     * Copied from the target at construction; when true, doStart skips the walk and places the
     * actor with target.applyTo.
     */
    var skipRoute = target.skipRoute

    private fun pickTargetAction() {
        val directions = target.restrictions
        // dd is the node of a random restriction that allows the current direction3, or null when
        // none does. 3 and 4 are the up and down moves guarded below and in TransitionActivity;
        // requestLevelChange uses values that are not level changes as turn directions.
        val dd = Helpers.pickRandom(directions.filter { it.allowsDirection(direction3) }.toTypedArray())?.node
        // The forbidden moves are rejected before anything is queued, logging the target and the
        // allowed directions for the error report.
        if (dd == 3 && animal.location.kind == Location.Kind.BACKYARD) {
            ErrorLogger.addString("animal.name", animal.name)
            ErrorLogger.addString("target.level", target.levelId.name)
            ErrorLogger.addString("target", target.toString())
            ErrorLogger.addString("direction", Direction.describe(direction3))
            var s = ""
            directions.forEach { s += ", $it" }
            ErrorLogger.addString("outDirections", s)
            throw IllegalStateException("up from backyard")
        }
        if (dd == 4 && animal.location.kind == Location.Kind.ABOVE_ROAD) {
            ErrorLogger.addString("animal.name", animal.name)
            ErrorLogger.addString("target.level", target.levelId.name)
            ErrorLogger.addString("target", target.toString())
            ErrorLogger.addString("direction", Direction.describe(direction3))
            var s = ""
            directions.forEach { s += ", $it" }
            ErrorLogger.addString("outDirections", s)
            throw IllegalStateException("down from above_road")
        }

        // A non-interactable target runs no script: only the drawn move, then the end request.
        if (!target.isInteractable()) {
            if (dd != null) {
                requestLevelChange(dd)
            }
            finishWhenDone()
            return
        }
        // For a level-bound target the Animal must already stand on that level; a holder target
        // skips the check.
        if (target.levelId != LandscapeLevel.LevelId.holder) {
            val s = arenaActor
            if (s is Animal && target.levelId != s.location.kind) {
                throw IllegalStateException("target.levelId=${target.levelId} mismatch to s.level.id=${s.location.kind}, target=${target::class}")
            }
        }
        val script = target.getScript()
        // A null script still ends only once the queued level change or turn has run.
        if (script == null) {
            if (dd != null) {
                requestLevelChange(dd)
            }
            finishWhenDone()
            return
        }
        if (script is ScriptArenaActor) {
            script.setFlags(flags.toInt())
        }
        // The drawn move waits for the script's end, so the animal changes level or turns only
        // after the script has played out.
        script.onFinish.add { onTransitionDone(dd, this, it) }
        startActivity(script)
    }

    /**
     * Finish handler of the target script; the event itself is not read.
     */
    private fun onTransitionDone(dd: Int?, activity: GoTargetAnimal, it: ActionEvent) {
        if (dd != null) {
            activity.requestLevelChange(dd)
        }
        activity.finishWhenDone()
    }

    /** Ends the script once the commands queued now (a level change or turn) have run. */
    private fun finishWhenDone() {
        val queue = commandQueue
        queue.finishRequest.set()
        if (queue.pendingCommands.isEmpty() && queue.deferredCommands.isEmpty() && queue.activeCommands.all { it is IdleAction }) {
            finish()
        }
    }

    /**
     * Starts a TransitionActivity for a level-change move of an Animal, re-checking the two
     * forbidden moves. Any other move becomes a queued turn, skipped when it already matches
     * direction3. Requires that the animal is not on the holder level.
     */
    private fun requestLevelChange(dd: Int) {
        check(animal.location.kind != LandscapeLevel.LevelId.holder)
        val s = arenaActor
        if (s is Animal && Direction.isLevelChange(dd)) {
            if (dd == 3 && s.location.kind == Location.Kind.BACKYARD) {
                ErrorLogger.addString("animal.name", s.name)
                ErrorLogger.addString("target", target.toString())
                throw IllegalStateException("up from backyard")
            }
            if (dd == 4 && s.location.kind == Location.Kind.ABOVE_ROAD) {
                ErrorLogger.addString("animal.name", s.name)
                throw IllegalStateException("down from above_road")
            }
            startActivity(TransitionActivity(dd))
        } else {
            if (dd != direction3) {
                queueActivity(BaseActivity.TurnActivity(dd))
            }
        }
    }

    /**
     * Passes on every incoming request, where TransitionActivity rejects them.
     */
    override fun onActivityRequest(activityId: String): ActivityResult {
        return ActivityResult.PASS
    }


    /**
     * Callback after the walk-off; the animal stays hidden until stepTowardTarget shows it on the
     * new level.
     */
    private fun hideActor(activity: GoTargetAnimal, it: Action) {
        activity.animal.isVisible = false
    }

    override fun onThinkStep() {
        pickTargetAction()

    }

    /**
     * Each time an actor is assigned, the target's z is resolved against it. A z above 2000 is
     * logged, with the construction stack when known, and throws.
     */
    override var actor: Actor2d
        get() = super.actor
        set(value) {
            super.actor = value
            val resolvedZ = target.resolveZ(arenaActor)
            if (resolvedZ > 2000) {
                ErrorLogger.addString("target", target.toString())
                ErrorLogger.addFloat("resolvedZ", resolvedZ)
                ErrorLogger.addString("actor.name", actor.name)
                constructionStack?.let {
                    ErrorLogger.addString("construction stack", rs.core.formatStackTrace(it))
                }
                throw IllegalStateException("Unexpectedly large z")
            }
        }

    private fun createSprite(activity: GoTargetAnimal): DebugDestinationActor {
        return DebugDestinationActor(activity.getSpineSkeleton())
    }

    /**
     * Detaches the debug sprite only when it has a parent.
     */
    override fun doFinish() {
        sprite.parent?.removeChild(sprite)
    }

    override fun doStart() {
        // A target given without a level (a stop point on the way) lies on the animal's own level.
        if (target.levelId == LandscapeLevel.LevelId.undefined) {
            target.levelId = animal.state2
        }
        if (!arenaActor.isStarted()) {
            arenaActor.start()
        }
        if (!arenaActor.isVisible) {
            arenaActor.isVisible = true
        }
        // Bit 1 of flags or skipRoute places the actor on the target and picks the action in the
        // same call.
        if ((flags and 1u) != 0u || skipRoute) {
            target.applyTo(arenaActor)
            pickTargetAction()
        } else if (target.isExplicit) {
            // Target on another level: stand, walk off one side, hide, wait the level's transition
            // delay, then reappear on the target level.
            if (target.levelId != LandscapeLevel.LevelId.holder && target.levelId != animal.state2) {
                queueActivity(animal.createPoseActivity(Pose.STAND))

                val dir1 = animal.direction
                val x1 = animal.computeWorldX(dir1)

                val dir2 = Direction.flip(dir1)
                val x2 = animal.computeWorldX(dir2)
                // walk off on the other side only when it is clearly closer
                var d1 = abs(animal.worldX - x2)
                // The 100 bias keeps the current facing on ties. With worldX 300, the side ahead
                // at 1000 and the side behind at 0, d1 = 400 < d2 = 700, so it turns. At worldX
                // 450, d1 = d2 = 550, so it keeps dir1.
                d1 += 100f
                val d2 = abs(animal.worldX - x1)
                var direction = dir1
                if (d1 < d2) {
                    direction = Direction.flip(direction)
                    queueActivity(BaseActivity.TurnActivity(direction))
                }
                queueActivity(MotionCommand(motionName))
                queueActivity(GoCommand(Vector2(animal.computeWorldX(direction), animal.worldZ)))

                addCallback { hideActor(this, it) }

                val delay = animal.getTransitionDelay(target.levelId)
                // A zero delay queues no wait.
                if (delay != 0L) {
                    waitFor(delay)
                }

                // Captured for the callback, which puts the animal back on the side it walked off.
                var direction2 = direction
                addCallback { stepTowardTarget(this, direction2, it) }
            }

            val commandFactory = getCommandFactory()
            commandFactory.setInertiaMode(SpineActor.InertiaMode.NO_INERTIA)
            // placement.first is the x to walk to; placement.second becomes the GoCommand's step
            // index.
            val placement = target.computePlacement(animal)
            val stepIndex = placement.second.toInt()
            val x = placement.first.toFloat()
            val z = target.resolveZ(animal)

            queueActivity(animal.createPoseActivity(Pose.STAND))

            queueActivity(MotionCommand(motionName))
            val goCommand = GoCommand(Vector2(x, z))
            // The walk takes its stop, speed, wait-cycle and exactness settings from the target's
            // autoResolve, phase, locked and flipped.
            goCommand.setStop(target.autoResolve)
            goCommand.speedMode = target.phase
            goCommand.setWaitCycle(target.locked)
            goCommand.setExact(target.flipped)
            goCommand.setStepIndex(stepIndex)

            queueActivity(goCommand)

            queueActivity(WaitCommand(0))

            // With a NaN z no sprite is placed; otherwise it sits at x and at z + 1.
            if (showShadow && !z.isNaN()) {

                actor.requireParent().addChild(sprite)
                sprite.worldX = x
                sprite.worldZ = z + 1f
            }
            // The target's action is picked by the next think, once the walk has run.
            beginScript()
        } else {
            // Non-explicit target: when it has a facing other than 0 that differs from the
            // actor's, the actor stands and turns, and pickTargetAction is left to the next think.
            // Otherwise the action is picked at once.
            if (actor.direction != target.direction && target.direction != 0) {
                queueActivity(animal.createPoseActivity(Pose.STAND))
                queueActivity(BaseActivity.TurnActivity(target.direction))
                beginScript()
                return
            }
            pickTargetAction()
        }
    }
}
