/*
 * Plans a walk for the script's actor and turns it into a list of smaller actions. The target can
 * be a fixed point, an x with z filled in later, or a navigation node position plus an offset.
 * Setters such as setStop, setExact, setStepIndex and setLeadingLeg have to be called before
 * start, which reads them once. start works out the direction, turn and transition needs and, when
 * stopping, how many steps to take. It then puts the generated commands at the front of
 * script.commandQueue and completes in the same call, so the walk itself is carried out by those
 * queued commands.
 */
package app.command

import animal.behavior.AnimalActivity
import animal.behavior.BaseActivity
import animal.behavior.Pose
import app.grandpa.GrandpaActor
import app.village.cow.CowActor
import arena.DirectionUtils
import arena.LandscapeLevel
import creature.AnimalActor
import creature.AnimalScript
import creature.SetDirectionAction
import action.Action
import action.Animation
import action.ScriptCommand
import movement.SpeedMode
import geom.Direction
import geom.Vector2
import logging.ErrorLogger
import rs.core.formatStackTrace
import rs.core.debug
import kotlin.math.abs
import kotlin.math.atan2

/**
 * actorId -1 means no node; otherwise start reads that node's position and adds offset to it to
 * get the destination.
 */
class GoCommand(private val actorId: Int, private val offset: Vector2) : Action() {
    /**
     * values[0] is x and values[1] is z. A NaN z is resolved in start, either from the actor's
     * worldZ or from the current model's height at x.
     */
    private var destination: Vector2? = null
    private var exact = false
    /**
     * A nonzero value sets up a start turn (needStartTurn) and is passed as the leg or direction
     * to addStepCommand.
     */
    private var stepIndex = 0
    /**
     * 0 means unset. legOffset then falls back to the actor's direction index.
     */
    private var leadingLeg = 0
    private var waitCycle = false
    private var stop = false
    private var waitTurn = false
    private var allowTurn = true
    private var allowStart = true
    /**
     * Picks between the step count just short of the target and the one just past it. When exact
     * is set, this is ignored and CLOSEST_TO_DST is used.
     */
    var speedMode = SpeedMode.CLOSEST_TO_DST
    /**
     * This is false only with the no-argument constructor. start then requires waitTurn or
     * leaveScene to be set.
     */
    private var hasDestination = true
    private var leaveScene = false

    /**
     * Follows the node with a zero offset.
     */
    constructor(constructorActorId: Int) : this(constructorActorId, Vector2())

    constructor(finishPos: Vector2) : this(-1, Vector2()) {
        destination = Vector2(finishPos)
    }

    // Only x is known; z is resolved when the command starts
    constructor(x: Float) : this(-1, Vector2()) {
        destination = Vector2(x, Float.NaN)
    }

    constructor() : this(-1, Vector2()) {
        hasDestination = false
    }

    /**
     * BaseActivity is checked first and gets a TurnStep. An AnimalScript gets a WalkStep. Any
     * other script adds nothing.
     */
    private fun addStepCommand(commands: MutableList<Action>, leg: Int) {
        val current = script
        if (current is BaseActivity) {
            commands.add(current.TurnStep(leg))
        } else if (current is AnimalScript) {
            commands.add(current.WalkStep(leg))
        }
    }

    /** Step curve offset for the leg that leads after [stepCount] steps. */
    private fun legOffset(stepCount: Int): Float {
        if (stepCount < 0) throw IllegalArgumentException("Unexpected stepCount")
        var leadLeg = leadingLeg
        // While the actor is not changing direction, or no leg is set, the actor's current
        // direction index takes the place of leadingLeg.
        if (!script.arenaActor.isDirectionChanging() || leadLeg == 0) {
            leadLeg = script.arenaActor.getDirectionIndex()
        }
        if (leadLeg == 0) {
            throw IllegalStateException("leadingLeg undefined")
        }
        // Only the parity of the leg index plus stepCount matters. So stepCount 2 or 4 gives the
        // same leg as 0, and 1 gives the other leg.
        val leg = Direction.normalize(Direction.fromIndex((Direction.toIndex(leadLeg) + stepCount) % 2))
        return checkNotNull(script.arenaActor.stepCurve)
            .evaluate(script.arenaActor.getMirroredDirectionIndex(leg))
            .toFloat()
    }

    /**
     * Takes the last path segment of the first track animation, e.g. "run/walk" gives "walk". If
     * that segment is empty, defaultMovement is used instead.
     */
    private fun actionName(): String {
        return script.arenaActor.trackAnimNames[0].substringAfterLast('/').ifEmpty {
            script.arenaActor.defaultMovement
        }
    }

    override fun start() {
        // The node position is read when the command starts, not when it is built, so a node that
        // has moved is targeted where it is now.
        if (actorId != -1) {
            destination = Vector2(script.nav.getNode(actorId).position().plus(offset))
        }
        val actor = script.arenaActor
        require(actor.isSpawned()) { "Actor ${actor.name} is not spawned" }
        actor.resetPath()
        // A command without a destination must either wait for a turn or leave the scene.
        check(hasDestination || waitTurn || leaveScene)

        val commands = arrayListOf<Action>()
        val activity = script as? BaseActivity
        // A seated or otherwise non-standing activity is first made to stand before any walking is
        // queued.
        if (activity != null && activity.behavior.pose != Pose.STAND) {
            commands.add(activity.behavior.createPoseActivity(Pose.STAND))
        }
        // Chooses one step per cycle instead of two in the step count calculation below.
        val hasStartActivity =
            allowStart && actor.hasCollisionFlag()
        // With a start animation and no leg set, the start leg is used. setLeadingLeg then
        // requires a "start_left" animation.
        if (leadingLeg == 0 && actor.hasStartAnimation()) {
            setLeadingLeg(leg = Direction.startLeg())
        }

        val dst = destination
        // On the holder level, a missing z becomes the actor's own worldZ. On other levels it is
        // filled in from the model height below.
        if (dst != null && dst.values[1].isNaN() && actor.state2 == LandscapeLevel.LevelId.holder) {
            dst.values[1] = actor.worldZ
        }

        var direction = actor.direction
        var angle8 = DirectionUtils.toAngle8(direction)
        var xDistance = Float.NaN
        var playerOffset: Vector2? = null
        var isMirrored = false
        if (dst != null) {
            val target = if (dst.values[1].isNaN()) {
                check(actor.state2 != LandscapeLevel.LevelId.holder)
                Vector2(dst.values[0], actor.currentModel.heightAt(dst.values[0]))
            } else {
                dst
            }
            val startPosition = script.worldPosition
            val offset = target.minus(startPosition)
            // Within 1 unit of the target, the actor is snapped there and nothing is queued.
            if (offset.length() <= 1f) {
                actor.setWorldPositionXZ(target)
                complete()
                return
            }
            playerOffset = offset
            val localOffset = script.getRelativeOffset(script.arenaActor.worldPositionXZ, target)
            // The facing comes from the sign of the local x offset. angle8 converts atan2 radians
            // to degrees (57.29578 degrees per radian).
            direction = Direction.toDirection(localOffset.values[0])
            angle8 = DirectionUtils.fromDegrees(atan2(localOffset.values[1], localOffset.values[0]) * 57.29578f)
            // When the target lies on the side the actor is not facing, the start-turn
            // ActivityStep below is built with allowTurn off.
            isMirrored = Direction.toDirection(localOffset.values[0]) != actor.direction
            xDistance = offset.length()
            // For diagonal angles only the x distance is counted. For example, an offset of (30,
            // 40) counts as 30 rather than 50.
            if (DirectionUtils.isDiagonal(angle8)) {
                xDistance = abs(offset.values[0])
            }
            // A z above 2000 is logged together with the stack from where this command was built,
            // and then start throws.
            if (target.values[1] > 2000f) {
                ErrorLogger.putString("actor.name", script.arenaActor.name)
                ErrorLogger.putFloat("z", target.values[1])
                val stack = constructionStack
                if (stack != null) {
                    ErrorLogger.putString("construction stack", formatStackTrace(stack))
                }
                throw IllegalStateException("Unexpectedly large z")
            }
        }
        val pos = script.worldPosition
        debug("CommandGo(), pos=$pos, dst=$dst, actor.name=${actor.name}, angle8=$angle8, withStop=$stop")
        val transition = actor.activityConfig?.transition()
        val hasTransition = transition != null
        val isAnimal = actor is AnimalActor
        // Only animal actors with a transition in their activity config take the transition path.
        val needTransition = isAnimal && hasTransition
        var needTransitionPoint = false
        if (needTransition && transition != null) {
            if (DirectionUtils.isVertical(angle8) && !transition.supportsVertical()) {
                throw IllegalStateException("CommandGo attempting vertical angle motion")
            }
            val currentAngle8 = actor.currentAngle
            debug("CommandGo(), angle8=$angle8, currentAngle8=$currentAngle8")
            // A transition point is needed when the target angle8 differs from the actor's current
            // angle.
            needTransitionPoint = hasTransition && angle8 != currentAngle8
        }
        // A NaN xDistance (no destination) makes every comparison false, so no turn is planned.
        val needTurn = xDistance > 0.000001f && direction != script.direction3
                && allowTurn
        val needStartTurn = stepIndex != 0 && direction != stepIndex
                && allowTurn
        // This local stop shadows the field. It is true when the remaining distance is under 5, or
        // under 0.000001 when exact. NaN gives false.
        val stop = xDistance < if (!exact) 5f else 0.000001f
        // The actor is already close enough and no start turn is due, so the command ends without
        // queuing anything.
        if (!needStartTurn && stop) {
            complete()
            return
        }

        // A BubbleActivity that faces the actor either toward its directed index 2 (transition) or
        // toward the target. Its time scale is set further down.
        val reachedDirection =
            if (needTransitionPoint) {
                val activity = BubbleActivity()
                activity.setDirection(actor.getDirectedIndex(2))
                activity
            } else if (actor.isDirectionChanging() || needTurn) {
                val activity = BubbleActivity()
                activity.setDirection(direction)
                activity
            } else null
        var animationTimeScale = 1f
        var alignmentSpeedOffset = 0f
        var stepsCount = -1
        // Step planning runs only for a stopping walk with a known distance that is not already
        // within the stop threshold.
        if (this@GoCommand.stop && !xDistance.isNaN() && !stop) {
            // Looks for "stop" first, then "end", then, for animals, the endSuffix plus "_end"
            // clip.
            var stopAnimationName = actor.fullAnimationName("stop")
            if (!script.spineObject.state.hasAnimation(stopAnimationName)) {
                stopAnimationName = actor.fullAnimationName("end")
            }
            if (!script.spineObject.state.hasAnimation(stopAnimationName)) {
                if (isAnimal) {
                    stopAnimationName =
                        actor.fullAnimationName((actor as AnimalActor).endSuffix + "_end")
                }
            }
            val moveAnimationName = actor.fullAnimationName(actor.walkAnimName())
            val cycleDuration =
                actor.spine.state.getAnimationDuration(moveAnimationName)
            // A walk cycle of 1e-3 or shorter makes start throw "move cycle is too short".
            if (cycleDuration > 1e-3f) {
                // The stop animation weight serves as the final alignment offset whenever the
                // actor is not moving or has no step curve.
                alignmentSpeedOffset = actor.animationWeight(stopAnimationName)
                val stepOffset = actor.stepOffset
                val turnOffset =
                    if (stepOffset == null || reachedDirection == null) 0f
                    else stepOffset.evaluate(leadingLeg).toFloat()
                val curve = actor.stepCurve
                if (actor.isMoving() && curve != null) {
                    val stepLength =
                        abs(actor.computeStep(cycleDuration))
                    val stepsPerCycle =
                        if (hasStartActivity) 1
                        else 2
                    // Rounds down to a whole number of cycles. For example, distance 100,
                    // turnOffset 0, step length 12 and 2 steps per cycle give 100/24 → 4 cycles →
                    // 8 steps, covering 96 plus the leg offset.
                    var stepsBefore =
                        ((xDistance - turnOffset) / (stepsPerCycle * stepLength)).toInt() * stepsPerCycle
                    alignmentSpeedOffset = legOffset(stepsBefore)
                    var walkLengthBeforeDst = turnOffset + stepsBefore * stepLength + alignmentSpeedOffset
                    val stepsAfter: Int
                    val offsetAfter: Float
                    val walkLengthAfterDst: Float
                    // When the count so far falls short, one more cycle is added. Continuing the
                    // example with a leg offset of 3: 99 < 100, so 10 steps, 120 plus their
                    // offset.
                    if (walkLengthBeforeDst < xDistance) {
                        stepsAfter = stepsBefore + stepsPerCycle
                        offsetAfter = legOffset(stepsAfter)
                        walkLengthAfterDst = turnOffset + stepsAfter * stepLength + offsetAfter
                    } else {
                        stepsAfter = stepsBefore
                        offsetAfter = alignmentSpeedOffset
                        walkLengthAfterDst = walkLengthBeforeDst
                    }
                    // If the shorter plan already overshoots, one cycle is removed so that it ends
                    // on or before the target.
                    if (stepsBefore > 0 && walkLengthBeforeDst > xDistance) {
                        stepsBefore -= stepsPerCycle
                        alignmentSpeedOffset = legOffset(stepsBefore)
                        walkLengthBeforeDst = turnOffset + stepsBefore * stepLength + alignmentSpeedOffset
                    }
                    // The longer plan must reach the target; if it does not, the values are logged
                    // and start throws.
                    if (walkLengthAfterDst < xDistance) {
                        ErrorLogger.putFloat(
                            "walkLengthAfterDst",
                            walkLengthAfterDst
                        )
                        ErrorLogger.putFloat("length", xDistance)
                        ErrorLogger.putFloat("stepLength", stepLength)
                        ErrorLogger.putFloat(
                            "walkLengthBeforeDst",
                            walkLengthBeforeDst
                        )
                        throw IllegalStateException("CommandGo, walkLengthAfterDst > xDistance")
                    }
                    val speed = if (exact) SpeedMode.CLOSEST_TO_DST else speedMode
                    // The longer plan wins for AFTER_DST, or for CLOSEST_TO_DST when it is nearer.
                    // In the example, 99 against about 121 at distance 100 keeps the 8 steps.
                    if (walkLengthBeforeDst < xDistance && (speed == SpeedMode.AFTER_DST
                                || speed == SpeedMode.CLOSEST_TO_DST
                                && abs(walkLengthAfterDst - xDistance) < abs(walkLengthBeforeDst - xDistance))
                    ) {
                        alignmentSpeedOffset = offsetAfter
                        stepsCount = stepsAfter
                    } else {
                        stepsCount = stepsBefore
                    }
                    // When exact, the animation is scaled by planned length over distance. In the
                    // example, 99/100 gives 0.99.
                    animationTimeScale =
                        if (exact) (turnOffset + stepsCount * stepLength + alignmentSpeedOffset) / xDistance
                        else 1f
                    // An infinite scale comes from a zero xDistance. It is logged and start
                    // throws.
                    if (animationTimeScale.isInfinite()) {
                        ErrorLogger.putString("actor", actor.name)
                        ErrorLogger.putFloat("length", xDistance)
                        throw IllegalStateException("animationTimeScale is infinite")
                    }
                }
            } else {
                throw IllegalArgumentException("move cycle is too short")
            }
        }
        check(!animationTimeScale.isInfinite())
        reachedDirection?.setScale(animationTimeScale)
        // The transition path sets the direction directly and then faces. The other path may
        // change gait, turn, and then face.
        if (needTransitionPoint) {
            commands.add(ScriptCommand(SetDirectionAction(angle8)))
            if (reachedDirection != null) {
                commands.add(reachedDirection)
            }
        } else {
            if (defaultSpeedChange(needTurn)) {
                actor.defaultMovement.let {
                    // A default of walk queues "run/to_walk", a default of run queues
                    // "run/from_walk", and any other default queues nothing.
                    if (it == "walk") Animation("run/to_walk").apply {
                        setDestination(dst)
                    }
                    else if (it == "run") Animation("run/from_walk").apply {
                        setDestination(dst)
                    }
                    else null
                }?.let { commands.add(it) }
            }
            if (needTurn) {
                addStepCommand(commands, direction)
            }

            if (reachedDirection != null) {
                commands.add(reachedDirection)
            }
        }
        // For AnimalActivity actors, FlipStep(true) here and FlipStep(false) at the end bracket
        // all commands queued in between.
        var hasFlip = false
        if (script.arenaActor is AnimalActivity) {
            commands.add(FlipStep(true))
            hasFlip = true
        }
        if (this.stop && playerOffset != null) {
            // The shortfall vector points along the travel direction with length
            // alignmentSpeedOffset. It is made 1.4 times longer for an exact walk that starts from
            // standing.
            var moveStepOffset =
                playerOffset.normalized().times(alignmentSpeedOffset)
            if (exact && !actor.isMoving()) {
                moveStepOffset = moveStepOffset.times(1.4f)
            }
            // A start turn queues an ActivityStep that stops short by the shortfall (node targets
            // only), then the turn step, and, when exact, one more ActivityStep.
            if (needStartTurn) {
                commands.add(
                    ActivityStep().apply {
                        actorId = this@GoCommand.actorId
                        if (this@GoCommand.actorId != -1) offset = this@GoCommand.offset.minus(moveStepOffset)
                        destination = dst
                        waitCycle = true
                        allowStart = this@GoCommand.allowStart
                        allowTurn = !isMirrored
                        waitTurn = this@GoCommand.waitTurn
                    })
                addStepCommand(commands, stepIndex)
                if (exact) {
                    commands.add(
                        ActivityStep().apply {
                            actorId = this@GoCommand.actorId
                            if (this@GoCommand.actorId != -1) offset = this@GoCommand.offset.minus(moveStepOffset)
                            destination = dst
                            waitTurn = this@GoCommand.waitTurn
                        })
                }
            } else {
                // Without a start turn, an ActivityStep with the fixed step count and the planned
                // speed is queued, but only when at least one step is planned.
                if (stepsCount > 0) {
                    commands.add(ActivityStep.fromSteps(stepsCount).let {
                        it.destination = dst
                        it.speed = animationTimeScale
                        it.waitTurn = waitTurn
                        it.exact = exact
                        it
                    })
                }
            }
            if (dst != null) {
                // An exact walk from standing that is shorter than the alignment offset gets a
                // fractional MoveStep. For example, 3/6 gives 0.5.
                if (exact && xDistance < alignmentSpeedOffset && !actor.isMoving()) {
                    commands.add(MoveStep(exact, dst, xDistance / alignmentSpeedOffset).apply {
                        setSpeed(animationTimeScale)
                    })
                } else {
                    commands.add(MoveStep(exact, dst).apply {
                        setSpeed(animationTimeScale)
                    })
                }
            }
        } else {
            // A non-stopping walk gets one open-ended ActivityStep. With no destination, or when
            // leaving the scene, it is given no target.
            commands.add(ActivityStep().apply {
                this.exact = this@GoCommand.exact
                if (this@GoCommand.hasDestination && !leaveScene) {
                    if (this@GoCommand.actorId != -1) {
                        actorId = this@GoCommand.actorId
                        offset = this@GoCommand.offset
                    } else {
                        checkNotNull(dst) { "Unexpected destination" }
                        destination = dst
                    }
                }
                waitTurn = this@GoCommand.waitTurn
                waitCycle = this@GoCommand.waitCycle
                allowStart = this@GoCommand.allowStart
            })
            if (needStartTurn) {
                addStepCommand(commands, stepIndex)
            }
        }
        // A standing, non-stopping, non-exact walk with waitCycle also queues a PoseCommand: flip
        // for GrandpaActor and CowActor, mirror for every other actor.
        if (!actor.isMoving() && !this.stop && !exact && this.waitCycle) {
            commands.add(PoseCommand().apply {
                if (actor !is GrandpaActor && actor !is CowActor) {
                    mirror = true
                } else {
                    flip = true
                }
            })
        }
        if (hasFlip) {
            commands.add(FlipStep(false))
        }
        // The commands are inserted at the front in the order built, so they run before anything
        // already queued.
        script.commandQueue.addAll(0, commands)
        complete()
    }

    /**
     * True only when a turn is needed, the helper has animation 0, the current action is walk or
     * run, and that action differs from defaultMovement.
     */
    private fun defaultSpeedChange(needTurn: Boolean) =
        needTurn && script.getScriptHelper().hasAnimation(0) && setOf("walk", "run")
            .contains(actionName()) && script.arenaActor.defaultMovement != actionName()

    fun setExact(value: Boolean) {
        exact = value
    }

    /**
     * The check runs only when the leg actually changes. It requires the actor to have a
     * "start_left" animation.
     */
    fun setLeadingLeg(leg: Int) {
        if (leadingLeg != leg) {
            leadingLeg = leg
            check(script.spineObject.state.hasAnimation(script.arenaActor.fullAnimationName("start_left"))) { "start animation is available for one leg only" }
        }
    }

    fun setStepIndex(value: Int) {
        stepIndex = value
    }

    fun setWaitTurn(value: Boolean) {
        waitTurn = value
    }

    fun setWaitCycle(value: Boolean) {
        waitCycle = value
    }

    /** With true the actor walks on past its destination (or, with none, the way it faces) until it is out of view. */
    fun setLeaveScene(value: Boolean) {
        leaveScene = value
    }

    fun setStop(value: Boolean) {
        stop = value
    }

    /**
     * Applies the same z limit as start, without the construction stack. A NaN z passes because
     * NaN > 2000 is false.
     */
    override fun validate() {
        if (destination != null && destination!!.values[1] > 2000) {
            ErrorLogger.putString("actor.name", script.arenaActor.name)
            ErrorLogger.putFloat("z", destination!!.values[1])
            throw IllegalStateException("Unexpectedly large z")
        }
    }

    /**
     * Shows the destination for point targets and the node id with its offset for node targets.
     */
    override fun describe(): String {
        if (actorId == -1) {
            return "go($destination, stop=$stop, exact=$exact, waitCycle=$waitCycle)"
        }
        return "go($actorId, offset=$offset, stop=$stop, exact=$exact, waitCycle=$waitCycle)"
    }

    fun setAllowStart(value: Boolean) {
        allowStart = value
    }
}
