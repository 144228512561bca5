/*
 * Drives a village dog between idle walks, bench visits, carried items and an occasional UFO
 * abduction. Each update() call enqueues one next step, checked in a fixed priority: happy state,
 * random abduction, bone in mouth, sausage in mouth, an interactable bench target, then the
 * remembered idle target. currentAction keeps an idle target across calls until the stop point
 * calculator has no intermediate spot left. Two feeding or play activities can jump ahead of the
 * queue through handleActivity.
 */
package dog

import arena.ActivityResult
import arena.ArenaTarget
import arena.EventBus
import arena.IdleAction
import animal.behavior.BaseActivity
import animal.behavior.GoTargetAnimal
import animal.behavior.StopPointCalculator
import animal.behavior.TargetScriptAnimal
import action.ScriptCommand
import geom.Direction
import app.feed.DogFeedScene
import arena.LandscapeLevel as Location
import ufo.UfoActor
import rs.core.debug
import dog.TargetScript as ActionEvent
import app.localtime.TimeUtils
import util.Helpers
import village.BenchAnimations
import village.DogWanderAction
import village.HumanType
import kotlin.random.Random

class DogScript(dog: DogActor? = null) : Script(), EventBus.Listener {
    companion object {
        private val zones = listOf(Location.Zone.ABOVE_ROAD, Location.Zone.TREE, Location.Zone.BACKYARD)
    }

    /**
     * Idle target reused across update() calls and cleared when the dog heads straight for it or a
     * bench target takes over.
     */
    private var currentAction: ArenaTarget? = null
    private val walker = StopPointCalculator(this)

    init {
        if (dog != null) {
            setActor(dog)
        }
        redrawEnabled = false
    }

    override fun subscribeEvents() {
        settings.addListener("beware_road", this)
    }

    override fun onEvent(event: Any?) {
        handleEvent(event as EventBus.Event)
    }

    override fun unsubscribeEvents() {
        settings.removeListener("beware_road", this)
    }

    public fun handleEvent(event: EventBus.Event) {
        if (debugMode || actor.isTrace) debug("===${owner.name}.onEvent(${event.type})")
        when (event.type) {
            "beware_road" -> {
            }
        }
    }

    override fun update() {
        if (!actor.isActive) {
            placeOnBench()
        }
        if (isHappyLike) {
            enqueue(BaseActivity.Busy())
            return
        }
        // The abduction chance per call is layerCount times 0.1, so 3 layers give 30%. It also
        // needs the dog's spine ready and the handler idle, and it starts only once the handler
        // has loaded.
        if (Random.nextFloat() < getSceneHandler().layerCount * 0.1f && landscape.isSpineReady(dog) && !getSceneHandler().isActive) {
            getSceneHandler().onLoaded { startUfoAbduction() }
            return
        }
        // With a bone, the dog stays busy while it is past its walk range's bound in its facing
        // direction. Otherwise it walks on to a clamped X and drops the bone there.
        if (dog.mouthType == DogActor.MouthType.BONE) {
            val zone = if (dog.direction == Direction.RIGHT) dog.walkRange.end else dog.walkRange.start
            // The product is positive only when worldX lies past the bound on the side that the
            // direction's sign points to.
            if ((dog.worldX - zone) * Direction.sign(dog.direction) > 0) {
                enqueue(BaseActivity.Busy())
            } else {
                val clampedX = clampWalkX()
                enqueue(GoTargetAnimal(ArenaTarget(clampedX, dog.state2)))
                enqueue(BoneDropAction())
            }
            return
        }
        if (dog.mouthType == DogActor.MouthType.SAUSAGE) {
            // The destination is 100 to just under 200 units ahead of the dog, scaled by the
            // direction sign, before it eats.
            val dest = dog.worldX + Direction.sign(dog.direction) * (Random.nextFloat() * 100f + 100f)
            enqueue(GoTargetAnimal(ArenaTarget(dest, dog.state2)))
            enqueue(EatSausageAction())
            return
        }
        val lastAction = getBenchActivity()
        // A bench target wins over idling and drops the remembered idle target.
        if (lastAction != null && lastAction.isInteractable()) {
            currentAction = null
            enqueue(GoTargetAnimal(lastAction))
            return
        }
        var activeTarget = currentAction
        if (activeTarget == null) activeTarget = createIdleAction().also {
            currentAction = it
        }

        // A null stop point means the dog walks straight to the target and forgets it, so the next
        // update() makes a new one. Otherwise it walks to the spot, keeps the target, and idles
        // there unless the walk was cancelled.
        val spot = walker.computeStopPoint(activeTarget)
        when (spot) {
            null -> {
                currentAction = null
                enqueue(GoTargetAnimal(activeTarget))
            }
            else -> {
                enqueueWithCallback(GoTargetAnimal(spot)) {
                    if (!it.isCancelled) enqueue(IdleAction())
                }
            }
        } //when
    } //update()

    /**
     * Aims 40 units ahead in movementDirection and stretches the walk range's bound on that side
     * to include the aim. The clamp then trims only an aim that falls past the opposite bound. For
     * example, with direction 2 and max 300, an aim of 320 raises max to 320 and is returned
     * unchanged.
     */
    private fun clampWalkX(): Float {
        val range = dog.walkRange
        val target = dog.worldX + Direction.sign(movementDirection) * 40f
        if (movementDirection == 2) {
            if (target - range.max() > 0) {
                range.setMax(target)
            }
        } else {
            if (range.min() - target > 0) {
                range.setMin(target)
            }
        }
        return Helpers.clamp(target, range.min(), range.max())
    }

    override fun onScriptStart() {
        // A dog not yet in the world is hidden until update() places it; one a scene has placed stays shown.
        if (!animal.isActive) animal.isVisible = false;
        currentAction = null
        chooseNextActivity();
    }

    fun scheduleIdle() {
        enqueueCallback { tryIdle() }
    }

    fun startUfoAbduction() {
        getSceneHandler().startActivity("dogUfoAbduction")
        enqueue(Abduction.Lift())
        enqueueCallback { dog.hide() }
    }

    override fun handleActivity(activityId: String): ActivityResult {
        // An invisible dog rejects every activity. Only the stick and sausage ids are accepted,
        // ending the current activity first, and all other ids pass.
        if (dog.isInvisible) return ActivityResult.REJECT;
        if (activityId == "play_dog_stick" || activityId == "dog_eats_sausage") {
            finishActivity()
            startInteraction(activityId)
            return ActivityResult.ACCEPT
        } //if
        return ActivityResult.PASS
    }

    private fun startInteraction(activityId: String) {
        dog.startActivity(activityId);
        // The cast throws ClassCastException unless the current interaction is a DogFeedScene.
        // enqueueFirst puts the approach walk ahead of queued commands.
        val interaction = landscape.interactionController.currentInteraction as DogFeedScene
        val feed = app.feed.ApproachWalk(interaction)
        enqueueFirst(ScriptCommand(GoTargetAnimal(feed)))
    }

    private fun chooseNextActivity() {
        if (dog.mouthType == DogActor.MouthType.BONE) {
            // Picks one of the other zones; remove drops the current zone only if it is in the
            // list.
            val otherZones = zones.toMutableList().apply { remove(dog.state2) }
            goTo(Helpers.pick(otherZones))
        } else if (dog.mouthType == DogActor.MouthType.SAUSAGE) {
            val otherZones = currentModel.landscape.toMutableList().apply { remove(dog.state2) }
            goTo(Helpers.pick(otherZones))
        } else {
            // One call in ten fetches a bone. An existing bone level is walked to and approached
            // with GoAnimal; otherwise the dog walks above the road and gets a bone in its mouth
            // on arrival.
            if (Random.nextFloat() < 0.1f) {
                val boneState = dog.boneLevel
                if (boneState != null) {
                    walkTo(boneState.zone) { enqueue(GoAnimal(boneState)) }
                    return
                }
                walkTo(Location.Zone.ABOVE_ROAD) { dog.mouthType = DogActor.MouthType.BONE }
                return
            } //if
            // Reached by about 0.9% of calls overall (1% of the remaining 90%), aiming at the
            // tree's chest slot at X -470.
            if (Random.nextFloat() < 0.01f) {
                walkToFacing(Location.Zone.TREE, 2) {
                    val goAnimal = GoAnimal(DogActor.BoneLevel(-470f, Location.Zone.TREE))
                    goAnimal.slotName = "chest"
                    enqueue(goAnimal)
                }
                return
            }
        }
        // Also reached after the BONE and SAUSAGE goTo calls. The dog walks to the route's current
        // zone and turns around 10% of the time.
        val zone = currentModel.route.current
        val sign = animal.direction
        val dir = if (Random.nextFloat() < 0.1f) Direction.opposite(animal.direction) else sign
        walkToFacing(zone, dir) { stepForward() }
    }

    fun stepForward() {
    }

    private fun tryIdle() {
        // Even odds between idling in the current route zone and running placeOnBench.
        if (Random.nextFloat() < 0.5f) {
            animal.targetZone = currentModel.route.current
            animal.startIdle()
        } else {
            placeOnBench()
        }
    }

    fun placeOnBench() {
        if (!animal.isActive) resetGoingActivity()
        animal.isVisible = true;
        animal.direction = if (!random.nextBoolean()) 2 else 1
        animal.targetZone = currentModel.route.current
        // Any one of these three settings sends the dog to the bench zone instead of the route
        // zone.
        if (settings.has("music_play") || settings.has("grandpa_bench") || settings.has("grandma_bench")) {
            animal.targetZone = Location.Zone.BENCH
        }
        animal.worldX =
            animal.getViewportX(Direction.opposite(animal.direction))
    }

    fun getSceneHandler(): UfoActor = findUfo()

    private fun getBenchActivity(): ArenaTarget? {
        if (locationZone == Location.Zone.BENCH) return pickTargetAction()
        return null
    }

    private fun createIdleAction(): ArenaTarget {
        if (isHappyLike) return DogWanderAction(animal)
        return object : ArenaTarget(spawnX, currentRoute.current) {
            override fun createScript(): ActionEvent = object : ActionEvent() {
                override fun runIdle() {
                    // Seven idle runs in ten keep the dog busy. The rest put ApproachIdle, facing
                    // against movementDirection, ahead of other commands, and both paths complete
                    // the script.
                    if (Random.nextFloat() < 0.7f) {
                        enqueue(BaseActivity.Busy())
                    } else {
                        enqueueFirst(ApproachIdle(Direction.opposite(movementDirection)))
                    }
                    complete()
                }
            } //script
        } // target
    }

    private fun pickTargetAction(): TargetScriptAnimal? {
        if (settings.has("music_play")) {
            return MusicBenchScript(this)
        }
        val humans = ArrayList<HumanBenchScript>()
        for (h in HumanType.entries) {
            val flag = settings.has(BenchAnimations.nameFor(h))
            // Each human needs its bench setting on and a time since the last interaction above a
            // fresh random threshold of 10,000 to 99,000 in TimeUtils.now() units.
            if (flag && TimeUtils.now() - dog.lastInteractionTime > Random.nextInt(10, 100) * 1000L) {
                humans.add(HumanBenchScript(h, this))
            }
        }
        if (humans.isNotEmpty()) {
            return Helpers.pickRandom(humans)
        }

        return null
    }

}
