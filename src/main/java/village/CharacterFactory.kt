/*
 * Creates the Spine prop actors that village scenes use and caches each one in its own slot on the
 * arena, so a second request returns the same actor. Each getter checks its slot first. A cached,
 * loaded actor gets the callback at once, and a cached actor that is still loading gets it through
 * its ready event. When the slot is empty, createActorWithAtlas builds the actor and it is stored
 * before loading finishes. createActorWithAtlas sets up a hidden ArenaActor and starts its async
 * load. On load it runs the callback and adds the actor to the arena container, unless the arena
 * is disposed by then.
 */
package village

import arena.ArenaActor
import spine.actor.SpineActor

/**
 * Holds no state of its own; the cached props live in the arena's slots.
 */
class CharacterFactory(private val arena: VillageArena) {
    companion object {
    }

    /**
     * Cached in fountainActor. A null onLoaded becomes a no-op for a new actor and is skipped for
     * a cached one.
     */
    fun getGrandpaWaterSplash(onLoaded: ((SpineActor) -> Unit)? = null): SpineActor {
        val fountainActor = arena.fountainActor
        if (fountainActor != null) {
            if (fountainActor.isLoaded) {
                // A cached, loaded actor gets the callback synchronously, before this method
                // returns.
                onLoaded?.invoke(fountainActor)
            } else {
                // Waiting on the ready event means the callback never receives an actor whose load
                // has not completed.
                fountainActor.readyEvent.listen { e: SpineActor ->
                    onLoad(onLoaded, fountainActor, e)
                }
            }
            return fountainActor
        }

        val actor = createActorWithAtlas("grandpa", "water_splash", "grandpa", "animation", 0.23437499f, onLoaded ?: {})
        // Stored before the load finishes, so a second request made during loading takes the
        // ready-event branch instead of creating another actor.
        arena.fountainActor = actor
        return actor
    }

    /**
     * Uses the file name as the atlas folder too.
     */
    fun createActor(fileName: String, skeletonName: String, defAnimation: String, scale: Float, onLoaded: (SpineActor) -> Unit = {}) =
        createActorWithAtlas(fileName, skeletonName, fileName, defAnimation, scale, onLoaded)

    fun createActorWithAtlas(fileName: String, skeletonName: String, atlasName: String, defAnimation: String,
        scale: Float, onLoaded: (SpineActor) -> Unit = {}): SpineActor {
        val actor = ArenaActor(arena)
        // Starts hidden; nothing in this method makes it visible.
        actor.visible = false
        actor.name = skeletonName
        actor.setAssetName(fileName)
        actor.setAssetFolder(atlasName)
        // The skin list holds one entry, the skeleton name plus ".skel", e.g. "water_splash.skel".
        actor.setSkinNames(arrayOf("$skeletonName.skel"))
        actor.setIdleAnimation(defAnimation)
        actor.setScale(scale)
        actor.loadAsync { _: SpineActor ->
            // The arena may have been disposed while the actor was loading
            if (!arena.isDisposed) {
                onLoaded(actor)
                // The callback runs before the actor joins the container.
                arena.container.addChild(actor)
            }
        }
        return actor
    }

    /**
     * Cached in rightActor under the same rule as getGrandpaWaterSplash.
     */
    fun getGrandpaSosiska(onLoaded: ((SpineActor) -> Unit)? = null): SpineActor {
        val rightActor = arena.rightActor
        if (rightActor != null) {
            if (rightActor.isLoaded) {
                onLoaded?.invoke(rightActor)
            } else {
                rightActor.readyEvent.listen { e: SpineActor ->
                    onLoad(onLoaded, rightActor, e)
                }
            }
            return rightActor
        }

        val actor = this.createActorWithAtlas("grandpa", "sosiska", "grandpa", "animation", 0.78124994f, onLoaded ?: {})
        arena.rightActor = actor
        return actor
    }

    /**
     * Cached in leftActor under the same rule as getGrandpaWaterSplash.
     */
    fun getGrandpaStick(onLoaded: ((SpineActor) -> Unit)? = null): SpineActor {
        val leftActor = arena.leftActor
        if (leftActor != null) {
            if (leftActor.isLoaded) {
                onLoaded?.invoke(leftActor)
            } else {
                leftActor.readyEvent.listen { e: SpineActor ->
                    onLoad(onLoaded, leftActor, e)
                }
            }

            return leftActor
        }

        val actor = createActorWithAtlas("grandpa", "stick", "grandpa", "animation", 0.78124994f, onLoaded ?: {})
        arena.leftActor = actor
        return actor
    }

    /**
     * Same cache-or-create rule, stored in the arena's gate slot. Its onLoaded runs only through
     * setupHiddenActor, after the actor is registered.
     */
    fun getGrandmaBucket(onLoaded: ((SpineActor) -> Unit)?): SpineActor {
        val gateActor = arena.gateActor
        // A cached bucket skips setupHiddenActor: it gets onLoaded directly, or through its ready
        // event while it is still loading.
        if (gateActor != null) {
            if (gateActor.isLoaded) {
                onLoaded?.invoke(gateActor)
            } else {
                gateActor.readyEvent.listen { e: SpineActor ->
                    onLoad(onLoaded, gateActor, e)
                }
            }

            return gateActor
        }

        val actor = createActorWithAtlas("grandma", "bucket", "grandma", "empty", 1.0f) { actor2 ->
            this.setupHiddenActor(onLoaded, actor2)
        }
        arena.gateActor = actor
        return actor
    }

    /**
     * Cached in bridgeActor under the same rule as getGrandpaWaterSplash.
     */
    fun getGrandpaWaterPluh(onLoaded: ((SpineActor) -> Unit)? = null): SpineActor {
        val bridgeActor = arena.bridgeActor
        if (bridgeActor != null) {
            if (bridgeActor.isLoaded) {
                onLoaded?.invoke(bridgeActor)
            } else {
                bridgeActor.readyEvent.listen { e: SpineActor ->
                    onLoad(onLoaded, bridgeActor, e)
                }
            }

            return bridgeActor
        }

        val actor = createActorWithAtlas("grandpa", "water_pluh", "grandpa", "animation", 0.78124994f, onLoaded ?: {})
        arena.bridgeActor = actor
        return actor
    }

    /**
     * Registers the actor with the arena so that it is reset and disposed with the other actors.
     * It then sets a 0.25 default mix, plays "empty" once on track 0 and hides the actor before
     * the callback runs.
     */
    private fun setupHiddenActor(onLoaded: ((SpineActor) -> Unit)?, actor: SpineActor) {
        this.arena.registerActor(actor)
        actor.spineObject2.setDefaultMix(0.25f)
        actor.spineObject2.setAnimation(0, "empty", false)
        actor.visible = false
        if (onLoaded != null) {
            onLoaded.invoke(actor)
        }
    }

    /**
     * The event's actor e is ignored; the callback receives the cached actor.
     */
    private fun onLoad(onLoaded: ((SpineActor) -> Unit)?, actor: SpineActor, e: SpineActor) {
        if (onLoaded != null) {
            onLoaded.invoke(actor)
        }
    }
}
