/*
 * Runs a cat's free wandering as a script whose think step picks where the cat goes next. Each
 * onThinkStep first tries a UFO abduction roll. Failing that, it tries an interactable target for
 * the cat's zone, and otherwise walks toward a kept walk target or a stop point on the way to it.
 * When a queued script finishes and no interaction is active, onScriptFinish hides the cat and
 * walks it to a random zone. Grandma's knit and tree-game requests are accepted only after
 * enableRest or playWithClew. Accepting one blocks the command queue until the queued play step
 * unblocks it.
 */
package village.cat

import logging.ErrorLogger
import script.ActionEvent
import animal.behavior.BusturedActivity
import animal.behavior.GoTargetAnimal
import animal.behavior.Pose
import animal.behavior.StopPointCalculator
import animal.behavior.TargetScriptAnimal
import app.feed.CatFightScene
import app.feed.CatPlayScene
import app.feed.KnittingActivity
import app.localtime.TimeUtils
import arena.ActivityResult
import arena.ArenaTarget
import arena.EventBus
import arena.LandscapeLevel.LevelId
import random.RandomSource
import arena.LandscapeLevel as Location
import geom.Direction
import ufo.UfoActor
import action.Action
import util.Helpers
import rs.core.MpLogger
import rs.core.debug

class CatWanderScript(cat: CatActor? = null) : CatActorBase(NAME), EventBus.Listener {
    /**
     * Kept across think steps until the cat is sent straight to it. It is also cleared when a zone
     * target wins or a script finishes, and walkToTarget throws if it is still set.
     */
    private var walkTarget: ArenaTarget? = null
    /**
     * Set by startInteraction and cleared by the callback queued there; while it is true,
     * onScriptFinish leaves the cat where it is instead of hiding it and walking it off.
     */
    private var interactionActive = false

    /**
     * Returns a point to stop and idle at on the way to a walk target, or null when the cat should
     * go straight to the target.
     */
    private val targetSelector = StopPointCalculator(this)

    /** Grandma's activities (knitting, play at the tree) may take the cat only once enabled. */
    private var isActivityEnabled = false

    /**
     * Read from the village on every access, not cached.
     */
    private val cat2: CatActor get() = village.cat2
    val ufo: UfoActor get() = village.ufo

    init {
        isActivityEnabled = false
        // Leaving the view does not end the wander: onScriptFinish walks the cat on.
        setFinishOnComplete(false)
        if (cat != null) setActor(cat)
    }

    /**
     * A hidden second cat has its script disposed first; the fight itself is queued as a callback,
     * so it starts only when the queue reaches it.
     */
    fun startFight() {
        if (cat2.isHiddenFlag) {
            cat2.disposeScript()
        }
        addCallback { runCatFight() }
    }

    private fun runCatFight() {
        val catFight = CatFightScene(cat, cat2)
        // With flag 1 set the cat is started and sat down at once, and both approach scripts skip
        // their route.
        val startSitting = hasFlag(1)
        if (startSitting) {
            cat.startActor()
            cat.pose = Pose.SIT
        }
        cat2.goingActivity = "cat_fight"
        cat.goingActivity = "cat_fight"
        val startCatState = cat.state
        debug("Before go to interaction.TargetCat1(), cat.levelId=$startCatState, target.levelId=${catFight.CatApproachTask()}")
        // The error is only logged; the approach script is still added.
        if (!commandQueue.isEmpty) ErrorLogger.error("no commands must be on stack here")
        val catTarget = GoTargetAnimal(catFight.CatApproachTask())
        catTarget.setFlags(getFlags())
        catTarget.setEnterAnimation("cat_fight")
        catTarget.skipRoute = startSitting
        addScript(catTarget)
        // The second cat is put on the first cat's level, turned opposite the fight direction, and
        // given an x computed from the first cat for the reversed facing.
        cat2.state = cat.state
        cat2.direction = Direction.reverse(catFight.direction)
        cat2.worldX = cat.xForDirection(Direction.reverse(cat2.direction))
        cat2.skinName = "black"
        cat2.startActor()
        cat2.runScript(GoTargetAnimal(catFight.BackOffTask()).apply {
            // The second cat enters with this script's exit animation.
            setEnterAnimation(this@CatWanderScript.getExitAnimation())
            skipRoute = startSitting
        })
    }

    /**
     * Stops the running script so the accepted activity can take over.
     */
    private fun startInteraction() {
        stopScript()
        interactionActive = true
        addCallback { endInteraction() }
    }

    private fun endInteraction() {
        interactionActive = false
    }

    /**
     * Queued as a callback so settling happens in queue order, after earlier commands.
     */
    fun scheduleWander() {
        addCallback { onWanderDone() }
    }
    private fun onWanderDone() {
        settleCat()
    }

    fun goBackyardDoor() {
        // Only in the backyard, and then with a 10% chance, e.g. a roll of 0.05 queues the walk to
        // the door and 0.3 does nothing.
        if (currentZone() == Location.Spot.BACKYARD) {
            if (RandomSource.instance.nextFloat() < 0.1f) {
                val target: GoTargetAnimal = GoTargetAnimal(CatBackyardDoor.Target(cat.direction))
                addScript(target)
            }
        }
    }

    fun abductCat() {
        // The UFO activity is set before the stop and abduction steps are queued, in that order.
        ufo.activity = "catUfoAbduction"
        addCallback { stopCatMovement() }
        addScript(CatUfoAbduction.CatUfoAbductionFactory())
    }

    private fun stopCatMovement() {
        cat.stopMovement()
    }

    /**
     * Sends the hidden cat to a random zone, keeping its heading with 90% chance and reversing it
     * with 10%.
     */
    private fun walkToTarget() {
        val zone: LevelId = randomLocation()
        var direction = actor.direction
        if (RandomSource.instance.nextFloat() < 0.1f) {
            direction = Direction.reverse(actor.direction)
        }
        if (walkTarget != null) {
            throw IllegalStateException("walkTarget is $walkTarget")
        }
        walkInZone(zone, direction) { onWalkArrived()}
    }

    private fun onWalkArrived() {
        goBackyardDoor()
    }

    private fun playKnitting(y: KnittingActivity, s: String, event: Action) {
        // Lifts the block set by onActivityRequest so the knit step can run.
        commandQueue.setBlocked(false)
        // A hidden cat is first placed on the bench facing 1 and made visible, so the bench check
        // below holds for it.
        if (!cat.isVisible) {
            cat.state = Location.Spot.BENCH
            cat.direction = 1
            cat.worldX = cat.xForDirection(2)
            cat.isVisible = true
        }
        check(cat.state === Location.Spot.BENCH)
        // A queue holding more than this callback is logged and the cat's activity state reset
        // before the knit step is queued ahead of everything.
        if (commandQueue.items().any { it !== event }) {
            ErrorLogger.warn("commands", commandQueue.items().map { it.describe() }.joinToString(", "))
            ErrorLogger.error("CommandProcessor is not empty")
            cat.resetActivityState()
        }
        // addScriptNow puts the knitting approach ahead of anything else queued, entering with the
        // activity id as animation.
        val n = GoTargetAnimal(y.CatSpawner())
        n.setEnterAnimation(s)
        addScriptNow(n)
    }

    /**
     * Same flow as knitting but the cat is not placed; it must already be at the tree or the check
     * throws.
     */
    private fun playGrandmaTreeGame(e: CatPlayScene, s: String, event: Action) {
        commandQueue.setBlocked(false)
        check(cat.state === Location.Spot.TREE)
        val n = GoTargetAnimal(e.CatPlayTask())
        n.setEnterAnimation(s)
        addScriptNow(n)
    }

    private fun abductCatStep() {
        abductCat()
    }

    /**
     * Continuation of the stop-point script queued in onThinkStep.
     */
    private fun onIdleFinished(event: ActionEvent) {
        // Cancelled or already finished idles do nothing; otherwise there is a 10% chance of
        // abduction (when the UFO may come for the cat), else chill.
        if (event.isCancelled || isDone) return
        if (RandomSource.instance.nextFloat() < 0.1f && canEnter()) {
            startAbduction()
            return
        }
        addScript(CatChillBehavior())
    }

    private fun settleCat() {
        // Half the time the cat only gets a random level and start; otherwise it is fully placed
        // and may head for the backyard door.
        if (RandomSource.instance.nextFloat() < 0.5f) {
            cat.state = randomLocation()
            actor.randomizeStart()
        } else {
            placeCat()
            goBackyardDoor()
        }
    }

    override fun onEvent(event: Any?) {
        // Anything that is not an EventBus.Event, null included, makes the cast throw.
        onRoadEvent(event as EventBus.Event)
    }

    fun onRoadEvent(event: EventBus.Event) {
        if (isDebug() || arenaActor.isDebugMode) {
            debug("===${cat.name}.onEvent(${event.type})")
        }
        when (event.type) {
            "beware_road" -> {
            }
        }
    }

    /**
     * Checks in order: a filled bowl the cat can reach, then the bench after the walk is older
     * than 1000 times a random count from 10, then an empty bowl after the cat's last sit is older
     * than 1000 times a random count from 30. For example, a bench roll of 40 needs a gap above
     * 40000.
     */
    private fun pickIdleTarget(): TargetScriptAnimal? {
        val bowl = village.bowlController
        if (eventBus.hasTag("milk_bowl") && bowl.isFilled()) {
            val target = MilkBowlTarget(this)
            if (target.interactable()) {
                return target
            }
        }
        if (eventBus.hasTag("grandma_bench") && (TimeUtils.getTimeOrNow() - cat.walkTime) > 1000 * RandomSource.instance.nextInt(10, 100)) {
            return GrandmaBenchTarget(this)
        }
        // This bowl target is returned without an interactable check; onThinkStep checks it before
        // walking.
        if (eventBus.hasTag("milk_bowl") && !bowl.isFilled() && (TimeUtils.getTimeOrNow() - cat.sitTime) > 1000 * RandomSource.instance.nextInt(30, 60)) {
            return MilkBowlTarget(this)
        }
        return null
    }

    private fun pickTarget(): ArenaTarget? {
        // Only the bench and tree zones have targets; any other zone returns null.
        if (currentZone() === Location.Spot.BENCH) {
            return pickIdleTarget()
        }
        if (currentZone() === Location.Spot.TREE) {
            val target = FishingTreeTarget(this)
            if (target.interactable()) {
                return target
            }
        }
        return null
    }

    fun placeCat() {
        // The helper's running script is stopped only while the cat is not hidden.
        if (!cat.isHiddenFlag) getScriptHelper().stop(0)
        actor.isVisible = true
        actor.direction = if (RandomSource.instance.nextBoolean()) 1 else 2
        cat.state = randomLocation()
        // With MpLogger.rd set, the random level is overridden to the bench facing 1, though the
        // tag checks below can still change it.
        if (MpLogger.rd) {
            cat.state = Location.Spot.BENCH
            cat.direction = 1
        }
        val bowl = village.bowlController
        // The && binds first, so an attached filled bowl or the grandma_bench tag either one sends
        // the cat to the bench; fishing is checked only when neither holds.
        if (bowl.isBowlAttached() && bowl.isFilled() || eventBus.hasTag("grandma_bench")) {
            cat.state = Location.Spot.BENCH
        } else if (eventBus.hasTag("fishing")) {
            actor.direction = 2
            actor.state = Location.Spot.TREE
        }
        // x comes from the reversed facing, and z is read from the model's height at that x, so x
        // must be set first.
        actor.worldX = actor.xForDirection(Direction.reverse(actor.direction))
        cat.worldZ = cat.currentModel.heightAt(cat.worldX)
    }

    private fun createWalkTarget(): ArenaTarget {
        // In the backyard the roof-life target is taken with 20% chance only if it lies ahead of
        // the cat. For example, fixedX 500, cat x 300 and sign +1 give 200 > 0, so it is ahead.
        if (cat.state == Location.Spot.BACKYARD) {
            val mallTarget = CatRoofLifeScene.CatRoofLifeFactory()
            if ((mallTarget.fixedX - cat.worldX) * Direction.sign(cat.direction) > 0 && RandomSource.instance.nextFloat() < 0.2f){
                return mallTarget
            }
        }

        if (cat.state == Location.Spot.TREE) {
            val target = TreeShakeTarget(this)
            if (!eventBus.hasTag("tree_shake") && RandomSource.instance.nextFloat() < 0.2f && target.isApproaching(arenaActor)) {
                return target
            }
        }

        // Half the time a free spot of the level is tried; when none is found, or on the other
        // half, the cat holds position.
        if (RandomSource.instance.nextFloat() < 0.5f) {
            pickFallbackTarget()?.let { return it }
        }

        return ArenaTarget().apply {
            isHoldPosition = true
        }
    }

    override fun onActivityRequest(activityId: String): ActivityResult {
        // Returns REJECT while activities are disabled or the cat already has one, ACCEPT for a
        // matching id at the right spot, and PASS otherwise.
        if (!isActivityEnabled) return ActivityResult.REJECT
        if (cat.hasActivity()) return ActivityResult.REJECT
        if (activityId == "cat_play_grandma" && cat.state == Location.Spot.TREE) {
            // The current interaction is cast to the scene the id names and throws if it is
            // another kind.
            val e: CatPlayScene = village.interactionController.currentInteraction as CatPlayScene
            cat.goingActivity = activityId
            startInteraction()
            // The callback receives its own action, which playKnitting uses to ignore itself when
            // checking the queue.
            addCallback { playGrandmaTreeGame(e, activityId, it) }
            commandQueue.setBlocked(true)
            return ActivityResult.ACCEPT
        }
        if (activityId == "activity_knit" && (cat.state == Location.Spot.BENCH || !cat.isVisible)) {
            val y: KnittingActivity = village.interactionController.currentInteraction as KnittingActivity
            cat.goingActivity = activityId
            startInteraction()
            addCallback { playKnitting(y, activityId, it) }
            commandQueue.setBlocked(true)
            commandQueue.setPaused(false)
            return ActivityResult.ACCEPT
        }
        return ActivityResult.PASS
    }

    override fun onScriptFinish() {
        // During an interaction the cat stays put; otherwise it is hidden and walked anew, so
        // walkTarget must be cleared first.
        if (interactionActive) return
        actor.isVisible = false
        walkTarget = null
        walkToTarget()
    }

    override fun onThinkStep() {
        // A visible arena actor is re-placed on every step before anything else is decided.
        if (!arenaActor.isHiddenFlag) {
            placeCat()
            goBackyardDoor()
        }
        check(cat.state != LevelId.undefined) { "level undefined" }
        if (isDone) {
            addScript(BusturedActivity.BusturedFactory())
            return
        }
        // Abduction chance scales with the UFO rate, for example a rate of 0.5 gives 5% per step.
        if (RandomSource.instance.nextFloat() < ufo.rate * 0.1f && canEnter() && !ufo.isHiddenFlag) {
            ufo.whenLoaded { abductCatStep() }
            return
        }
        val target = pickTarget()
        // A zone target is used only when interactable, and the kept walk target is dropped for
        // it.
        if (target != null && target.interactable()) {
            walkTarget = null
            addScript(GoTargetAnimal(target))
            return
        }
        // The walk target is reused across steps until reached, then cleared so a new one is made;
        // one left on a level the cat was placed away from is made anew.
        val wt: ArenaTarget = walkTarget?.takeIf { it.levelId == cat.state } ?: createWalkTarget().also { walkTarget = it }
        val stopTarget: ArenaTarget? = targetSelector.computeStopPoint(wt)
        // With no stop point the cat goes straight to the walk target, which is cleared so the
        // next step makes a new one.
        if (stopTarget == null) {
            walkTarget = null
            addScript(GoTargetAnimal(wt))
            return
        }
        // The cat walks to the stop point, and onIdleFinished then decides between abduction and
        // chill.
        addScriptThen(GoTargetAnimal(stopTarget)) { onIdleFinished(it) }
    }

    override fun setup() {
        // Registers for road warnings; onExit removes this listener from every event again.
        eventBus.addListener("beware_road", this)
    }

    override fun onExit() {
        eventBus.removeListenerFromAll(this)
    }

    fun startAbduction() {
        ufo.whenLoaded { abductCat() }
    }

    /** The cat lives its own life: it rests about and grandma's activities may take it. */
    fun enableRest() {
        isActivityEnabled = true
    }

    /** Grandma's knitting may take the cat: it comes to play with the clew. */
    fun playWithClew() {
        isActivityEnabled = true
    }

    /** The UFO sets the cat down: it plays the end of the UFO scene, then wanders on. */
    fun landFromUfo() {
        playAnimation("scene/ufo/end")
    }

    /**
     * Reads the zone from the cat's location kind, not from cat.state used elsewhere.
     */
    private fun currentZone(): LevelId = cat.location.kind

    /** The UFO comes for the cat only while it is in view and no scene holds it. */
    private fun canEnter(): Boolean = cat.isVisibleOnStage && !cat.busyEvent.get()

    /** Walks the cat to a random spot of [zone], heading [direction]; [onArrived] runs there. */
    private fun walkInZone(zone: LevelId, direction: Int, onArrived: () -> Unit) {
        val level = cat.arenaModel.getLevel(zone)
        // The cat is out of view here, so it comes back on the zone's level.
        cat.state = zone
        val target = ArenaTarget().apply {
            levelId = zone
            // The x is random within the viewport range at the level's z, so the cat reappears
            // inside the view.
            fixedX = cat.getViewportWorldXRange(level.getZ()).randomValue()
            this.direction = direction
        }
        // onArrived runs as the continuation of the walk script.
        add(GoTargetAnimal(target)) { onArrived() }
    }

    /** A spot of the cat's level with room for it, at random; none when the level is full. */
    private fun pickFallbackTarget(): ArenaTarget? {
        // Only ranges at least as wide as the cat's bounds are candidates.
        val range = Helpers.pickRandom(cat.currentModel.findVacantXRanges(cat.getBounds().width)) ?: return null
        return ArenaTarget().apply {
            levelId = cat.state
            fixedX = range.randomValue()
        }
    }

    companion object {
        /**
         * Passed to the base class as this script's name.
         */
        const val NAME = "CatWander"
    }
}
