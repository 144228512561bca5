package app.village.cow

import geom.Direction
import animal.behavior.BaseActivity
import animal.behavior.GoTargetAnimal
import app.command.ActivityStep
import app.command.BubbleActivity
import app.command.GoCommand
import app.feed.GrandmaMilkingScript
import arena.ActivityResult
import arena.IdleAction
import random.RandomSource
import activity.ActorActivity
import arena.LandscapeLevel as Village
import ufo.AbductionAnimation
import ufo.UfoActor
import arena.ArenaScript
import timing.Delays
import mathutil.randomValue
import geom.Vector2
import rs.core.MpLogger
import kotlin.math.abs
import action.Animation
import arena.ArenaActor
import arena.BaseArena
import arena.LandscapeLevel
import script.ActionEvent
import village.InteractionController
import village.VillageArena

class CowWanderActivity : BaseActivity("cow_wander") {
    private var pendingAction: String? = null
    private var awaitingReturn = false

    init {
        setRedrawEnabled(false)
        // the cow leaving the view (as after the milking) does not end its wander
        setFinishOnComplete(false)
    }

    val cow: CowActor get() = arenaActor as CowActor
    val scene: UfoActor get() = arena.currentScene

    /**
     * Abduction chance per call is durationFactor × 0.1; with a factor of 2 that is a 20% chance.
     * It fires only when the cow is in the backyard, inside the arena, and no scene is already
     * running. Returns true once the abduction is queued to start when the scene is ready.
     */
    fun tryTriggerAbduction(): Boolean {
        if (RandomSource.nextFloat() < scene.durationFactor() * 0.1f
            && cow.getState() == Village.Location.BACKYARD && arena.includes(cow) && !scene.isActive()) {
            scene.onReady { startUfoAbduction(false) }
            return true
        }
        return false
    }

    override fun onSceneStart() {
        val actor1 = actor()
        actor1.setVisible(false)
        startBackyardVisit()
    }

    /**
     * While awaitingReturn is set, the cow is kept pinned to the backyard. The routine re-polls
     * after 5 s (or 60 s when MpLogger.rd is false) until the cow stops moving and is in view.
     * Only then is the actor started and shown, sent off the viewport, and the idle routine
     * resumed.
     */
    override fun onSceneUpdate() {
        // the UFO may come for it at each think, as it may for the dog, the cat and grandpa
        if (tryTriggerAbduction()) return
        if (awaitingReturn) {
            cow.setLocation(locations().backyard().location())
            // a walk it ended on (off the view after the milking) is over: it stands
            cow.setMoving(false)
            if (cow.isMoving() || !cow.isInView) {
                waitFor(if (MpLogger.rd) 5000L else 60000L)
                return
            }
            awaitingReturn = false
            // started and shown, also when its life starts again after a scene
            actor().startActor()
            actor().moveOffViewport()
        }
        startIdleRoutine()
    }

    /**
     * Sets awaitingReturn before starting, so onSceneUpdate holds the idle routine until the cow
     * has settled in the backyard.
     */
    private fun startBackyardVisit() {
        awaitingReturn = true
        val dir = if (RandomSource.nextFloat() < 0.5) {
            val current = actor().getDirection()
            waitFor(Delays.randomDelay())
            current
        } else Direction.toIndex(actor().getDirection())
        startWith(Village.Location.BACKYARD, dir)
    }

    /**
     * When ready, a bubble is queued followed by the walk across the view and out of it, where
     * the cow has arrived. Otherwise IdleAction is placed at the front of the queue, so it runs
     * before anything already queued.
     */
    private fun startIdleRoutine() {
        if (isReady()) {
            enqueue(BubbleActivity())
            val delay = ActivityStep()
            delay.setWaitFlag(true)
            enqueue(delay)
            onCowArrived()
        } else {
            enqueueFirst(IdleAction())
        }
    }

    /**
     * The cow stops walking. If it is settled and visible, there is an even chance of showing the
     * actor and going idle at once. Otherwise it waits a random delay. Either way, awaitingReturn
     * makes onSceneUpdate finish the return.
     */
    private fun updateAfterArrival() {
        setStartDirection(Direction.random())
        actor().setLocation(locations().backyard().location())
        cow.setMoving(false)
        if (!cow.isMoving() && cow.isInView) {
            if (RandomSource.nextFloat() < 0.5f) {
                actor().placeInView()
                startIdleRoutine()
                return
            }
            awaitingReturn = true
            waitFor(Delays.randomDelay())
            return
        }
        awaitingReturn = true
    }

    /**
     * Hidden cows reject every request. Only "activity_milking" is handled here, and every other
     * id passes through. The current interaction must be a GrandmaMilkingScript, or the cast
     * throws.
     */
    override fun onActivityRequested(activityId: String): ActivityResult {
        if (cow.isHiddenFlag()) return ActivityResult.REJECT
        if (activityId == "activity_milking") {
            val script = arena.interactionHost().currentInteraction() as GrandmaMilkingScript
            // With requirement 1, the cow snaps straight to x = 0 facing direction 2 and milking
            // interrupts at once, with no walk.
            if (hasRequirement(1)) {
                cow.setWorldX(0f)
                cow.setDirection(2)
                stopScript()
                val e = GoTargetAnimal(script.BackyardCowSpawn())
                e.setEnterAnimation(activityId)
                e.setFlags(1)
                enqueueInterrupt(e)
                return ActivityResult.ACCEPT
            }
            cow.setGoingActivity(activityId)
            stopScript()
            // stopScript must leave no queued commands; otherwise the walk below would run after
            // stale steps.
            check(commandQueue.isEmpty)
            // An unstarted cow is placed directly at x = 0 on the backyard side line. A started
            // cow more than 5 units from x = 0 walks there first. Within 5 units it stays put, and
            // the callback snaps it to 0.
            if (!cow.isStarted()) {
                cow.startActor()
                cow.setWorldPositionXZ(Vector2(0f, locations().backyard().sideY()))
            } else if (abs(cow.getWorldX() - 0f) > 5f) {
                val xOff = cow.getWorldX() - 0f
                val dir = cow.getDirection()
                // A negative product means the cow already faces toward x = 0, so it walks
                // straight there. Otherwise it first steps by at most maxStep via approachX.
                if (xOff * Direction.xSign(dir) < 0f) {
                    enqueue(GoCommand(0f))
                } else {
                    val cow2 = cow
                    val mx = maxStep
                    val x = cow2.approachX(mx)
                    enqueue(GoCommand(x))
                }
            }
            // Runs after the walk. It fails loudly if the cow has left the backyard, then aligns
            // position and facing exactly before milking starts.
            addCallback { _ ->
                check(cow.getState() == Village.Location.BACKYARD) { "Cow is not at backyard" }
                cow.setWorldX(0f)
                cow.setDirection(2)
                val act = GoTargetAnimal(script.BackyardCowSpawn())
                act.setEnterAnimation(activityId)
                enqueueInterrupt(act)
            }
            return ActivityResult.ACCEPT
        }
        return ActivityResult.PASS
    }

    fun onCowArrived() {
        addCallback { _ -> updateAfterArrival() }
    }

    fun setPendingAction(action: String?) {
        pendingAction = action
    }

    /**
     * skipWaves releases the cow in the field and always plays the busted bubble and animation.
     * Without it, the cow returns to the backyard and the busted part has a 50% chance.
     */
    fun startUfoAbduction(skipWaves: Boolean) {
        scene.setGoingActivity("cowUfoAbduction")
        // the cow leaves its wander's plan, as for the milking: queued behind it, the lift waited for
        // its walk out of the view, and the setting down for the next walk, which the hidden cow made
        stopScript()
        addScript(WalkAction()) { script ->
            cow.setGoingActivity("cowUfoAbduction")
            // Everything below runs only if the walk was not cut short.
            if (!script.finished) {
                val cur = scene.currentScript as? ArenaScript
                if (cur != null) {
                    enqueue(ActorActivity(cur))
                }
                addCallback { _ ->
                    scene.resetActivityState()
                    scene.disposeScript()
                }
                waitFor(5000L)
                val target = if (skipWaves) locations().field().location() else locations().backyard().location()
                cow.setLocation(target)
                val path = cow.getPath()
                // Adding -width to the path lets the release point fall just off the left edge, as
                // well as at the path's own values.
                path.add(-cow.getWidth())
                val x = path.randomValue()
                cow.setDirection(Direction.fromAngle(-x))
                val abduction = AbductionAnimation(Vector2(x, cow.currentPlace().sideY()), "cowUfoAbduction")
                abduction.setAnimation("scene/abduction/release")
                addScript(abduction) { release ->
                    if (!release.finished && (skipWaves || RandomSource.nextFloat() < 0.5f)) {
                        val bubble = BubbleActivity()
                        bubble.setFacing(cow.facingFor(2))
                        enqueue(bubble)
                        enqueue(ActivityStep.create(2))
                        enqueueAnimation("scene/abduction/busted")
                        addCallback { _ ->
                            cow.resetPose()
                            // Step forward along the facing direction, scaled to the cow
                            cow.setWorldX(cow.getWorldX() + Direction.xSign(cow.getDirection()) * 143.7f * cow.getScale())
                        }
                        // ExitActivity goes to the front, so it runs before the queued bubble and
                        // animation steps.
                        enqueueFirst(BaseActivity.ExitActivity())
                    }
                }
            }
        }
    }

    @JvmName("setRedraw")
    private fun setRedrawEnabled(value: Boolean) {
        redrawEnabled = value
    }

    private val arena: BaseArena
        get() = cow.arena

    private fun actor(): CowActor = cow

    private fun locations() = Places(cow)

    /** Starts the cow on the level [level], facing [direction]. */
    private fun startWith(level: LandscapeLevel.LevelId, direction: Int) {
        cow.setLocation(level)
        cow.direction = direction
    }

    /** The cow is on a level. */
    private fun isReady(): Boolean = cow.state2 != LandscapeLevel.LevelId.none()

    private fun setStartDirection(direction: Int) {
        cow.direction = direction
    }

    private fun hasRequirement(flag: Int): Boolean = hasFlag(flag)

    /** Runs [script] ahead of the queued commands. */
    private fun enqueueInterrupt(script: ActionEvent) = enqueueFirst(script)

    /** The farthest the cow steps before it turns toward the milking place. */
    private val maxStep = 200f

    /** Runs [script], then [callback] with it. */
    private fun addScript(script: ActionEvent, callback: (ActionEvent) -> Unit) = add(script) { callback(script) }

    private fun enqueueAnimation(name: String) = enqueue(Animation(name))

    /** Cut short: cancelled before its end. */
    private val ActionEvent.finished: Boolean
        get() = isCancelled

    private fun ArenaActor.placeInView() {
        worldX = getViewportWorldXRange().randomValue()
    }

    private val BaseArena.currentScene: UfoActor
        get() = (this as? VillageArena)?.ufo ?: arenaComponent.container.getChildByNameOrNull("ufo") as UfoActor

    private fun BaseArena.includes(actor: ArenaActor): Boolean = isActorVisible(actor)

    private fun BaseArena.interactionHost(): InteractionController = (this as VillageArena).interactionController

    private fun InteractionController.currentInteraction() = currentInteraction

    /** How likely the UFO comes now (0..1). */
    private fun UfoActor.durationFactor(): Float = rate

    private fun UfoActor.onReady(callback: () -> Unit) = whenLoaded(callback)

    /** The UFO comes for [id]'s abduction. */
    private fun UfoActor.setGoingActivity(id: String) = setQuestId(id)

    companion object
}
