package app.village.cow

import geom.Direction
import animal.behavior.BaseActivity
import animal.behavior.GoTargetAnimal
import app.command.ActivityStep
import app.command.BubbleActivity
import app.command.GoCommand
import app.feed.GrandmaMilkingScript
import arena.ActivityResult
import random.RandomSource
import activity.ActorActivity
import animal.behavior.Pose
import action.Animation
import arena.ArenaScript
import arena.IdleAction
import arena.LandscapeLevel
import ufo.AbductionAnimation
import ufo.UfoActor
import util.Helpers
import village.VillageArena
import geom.Vector2
import rs.core.MpLogger
import kotlin.math.abs

class CowWanderActivity : BaseActivity("cow_wander") {
    private var pendingAction: String? = null
    private var awaitingReturn = false

    init {
        redrawEnabled = false
    }

    val cow: CowActor get() = arenaActor as CowActor
    val scene: UfoActor get() = getTraceParent().getChildByNameOrNull("ufo") as UfoActor

    /**
     * Abduction chance per call is durationFactor × 0.1; with a factor of 2 that is a 20% chance.
     * It fires only when the cow is in the backyard, inside the arena, and no scene is already
     * running. Returns true once the abduction is queued to start when the scene is ready.
     */
    fun tryTriggerAbduction(): Boolean {
        if (RandomSource.nextFloat() < scene.rate * 0.1f
            && cow.state2 == LandscapeLevel.Kind.BACKYARD && cow.arena.isActorVisible(cow) && !scene.isActive()) {
            scene.whenLoaded { startUfoAbduction(false) }
            return true
        }
        return false
    }

    override fun onStart() {
        val actor1 = arenaActor
        actor1.setVisible(false)
        startBackyardVisit()
    }

    /**
     * While awaitingReturn is set, the cow is kept pinned to the backyard. The routine re-polls
     * after 5 s (or 60 s when MpLogger.rd is false) until the cow stops moving and is in view.
     * Only then is the actor started if needed, sent off the viewport, and the idle routine
     * resumed.
     */
    override fun onThinkStep() {
        if (awaitingReturn) {
            cow.setState(LandscapeLevel.Kind.BACKYARD)
            if (cow.isMoving() || !cow.arena.isActorVisible(cow)) {
                waitFor(if (MpLogger.rd) 5000L else 60000L)
                return
            }
            awaitingReturn = false
            if (!arenaActor.isStarted()) {
                arenaActor.startActor()
            }
            arenaActor.moveOffViewport()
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
            val current = arenaActor.getDirection()
            waitFor(Helpers.randomLong(2000L, 10000L))
            current
        } else Direction.toIndex(arenaActor.getDirection())
        cow.setState(LandscapeLevel.Kind.BACKYARD)
        cow.direction = dir
    }

    /**
     * When ready, a bubble is queued followed by a waiting step. Otherwise IdleActivity is placed
     * at the front of the queue, so it runs before anything already queued.
     */
    private fun startIdleRoutine() {
        if (cow.state2 != LandscapeLevel.LevelId.none()) {
            enqueue(BubbleActivity())
            val delay = ActivityStep()
            delay.waitCycle = true
            enqueue(delay)
        } else {
            enqueueFirst(IdleAction())
        }
    }

    /**
     * If the cow is settled and visible, there is an even chance of showing the actor and going
     * idle at once. Otherwise it waits a random delay. Either way, awaitingReturn makes
     * onSceneUpdate finish the return.
     */
    private fun updateAfterArrival() {
        cow.direction = Direction.random()
        arenaActor.setState(LandscapeLevel.Kind.BACKYARD)
        if (!cow.isMoving() && cow.arena.isActorVisible(cow)) {
            if (RandomSource.nextFloat() < 0.5f) {
                arenaActor.worldX = cow.getViewportWorldXRange().randomValue()
                startIdleRoutine()
                return
            }
            awaitingReturn = true
            waitFor(Helpers.randomLong(2000L, 10000L))
            return
        }
        awaitingReturn = true
    }

    /**
     * Hidden cows reject every request. Only "activity_milking" is handled here, and every other
     * id passes through. The current interaction must be a GrandmaMilkingScript, or the cast
     * throws.
     */
    override fun onActivityRequest(activityId: String): ActivityResult {
        if (cow.isHiddenFlag()) return ActivityResult.REJECT
        if (activityId == "activity_milking") {
            val script = (cow.arena as VillageArena).interactionController.currentInteraction as GrandmaMilkingScript
            // With requirement 1, the cow snaps straight to x = 0 facing direction 2 and milking
            // interrupts at once, with no walk.
            if (hasFlag(1)) {
                cow.setWorldX(0f)
                cow.setDirection(2)
                stopScript()
                val e = GoTargetAnimal(script.BackyardCowSpawn())
                e.setEnterAnimation(activityId)
                e.setFlags(1)
                enqueueFirst(e)
                return ActivityResult.ACCEPT
            }
            cow.activity = activityId
            stopScript()
            // stopScript must leave no queued commands; otherwise the walk below would run after
            // stale steps.
            check(commandQueue.isEmpty)
            // An unstarted cow is placed directly at x = 0 on the backyard side line. A started
            // cow more than 5 units from x = 0 walks there first. Within 5 units it stays put, and
            // the callback snaps it to 0.
            if (!cow.isStarted()) {
                cow.startActor()
                cow.setWorldPositionXZ(Vector2(0f, cow.arenaModel.getLevel(LandscapeLevel.Kind.BACKYARD).getZ()))
            } else if (abs(cow.getWorldX() - 0f) > 5f) {
                val xOff = cow.getWorldX() - 0f
                val dir = cow.getDirection()
                // A negative product means the cow already faces toward x = 0, so it walks
                // straight there. Otherwise it first steps by at most maxStep via approachX.
                if (xOff * Direction.xSign(dir) < 0f) {
                    enqueue(GoCommand(0f))
                } else {
                    val cow2 = cow
                    val mx = 200f
                    val x = cow2.getWorldX() - Math.signum(xOff) * kotlin.math.min(abs(xOff), mx)
                    enqueue(GoCommand(x))
                }
            }
            // Runs after the walk. It fails loudly if the cow has left the backyard, then aligns
            // position and facing exactly before milking starts.
            addCallback { _ ->
                check(cow.state2 == LandscapeLevel.Kind.BACKYARD) { "Cow is not at backyard" }
                cow.setWorldX(0f)
                cow.setDirection(2)
                val act = GoTargetAnimal(script.BackyardCowSpawn())
                act.setEnterAnimation(activityId)
                enqueueFirst(act)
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
        scene.setQuestId("cowUfoAbduction")
        add(WalkAction()) { script ->
            cow.activity = "cowUfoAbduction"
            // Everything below runs only if the walk was not cut short.
            if (!script.isCancelled) {
                val cur = scene.getScript() as? ArenaScript
                if (cur != null) {
                    enqueue(ActorActivity(cur))
                }
                addCallback { _ ->
                    scene.setQuestId(null)
                    scene.disposeScript()
                }
                waitFor(5000L)
                val target = if (skipWaves) LandscapeLevel.Kind.ABOVE_ROAD else LandscapeLevel.Kind.BACKYARD
                cow.setState(target)
                val path = cow.currentModel.findVacantXRanges().map { it.getCenter() }.toMutableList()
                // Adding -width to the path lets the release point fall just off the left edge, as
                // well as at the path's own values.
                path.add(-cow.getWidth())
                val x = Helpers.randomItem(path)
                cow.setDirection(Direction.fromAngle(-x))
                val a6 = AbductionAnimation(Vector2(x, cow.currentModel.getZ()), "cowUfoAbduction")
                a6.setAnimation("scene/abduction/release")
                add(a6) { release ->
                    if (!release.isCancelled && (skipWaves || RandomSource.nextFloat() < 0.5f)) {
                        val bubble = BubbleActivity()
                        bubble.setDirection(2)
                        enqueue(bubble)
                        enqueue(ActivityStep.fromSteps(2))
                        enqueue(Animation("scene/abduction/busted"))
                        addCallback { _ ->
                            cow.pose = Pose.STAND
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

    companion object
}
