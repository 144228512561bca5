/*
 * Runs the horse pulling a cart, or a sleigh in winter, through the village with grandpa as
 * driver. onStart creates the prop through the village's character factory, places the horse
 * beyond the view edge and queues a go command. The prop's load callback hides grandpa and the
 * horse and binds both skeletons into the prop's slots. Each update moves the prop with the horse
 * and keeps their track 0 in step. onStop undoes this, and refreshSeason must run before onStart
 * because isWinter picks the prop, the driver placement and whether the cart loop plays.
 */
package horse

import app.command.GoCommand
import geom.Direction
import app.grandpa.GrandpaActor
import app.grandpa.GrandpaWander
import place.Place
import sound.ArenaSounds
import sound.SoundClip
import spine.actor.SpineActor
import stage.ScreenConfig
import kotlin.random.Random
import action.Action
import arena.ArenaActor
import arena.ArenaSoundPlayer
import landscape.LandscapeContext
import rs.lib.mp.gl.actor.ActorScript
import sound.SoundPlayer
import village.CharacterFactory
import village.VillageArena

class HorseCartScript : HorseScript() {

    /**
     * Written only by refreshSeason; read when the prop is created and when the sound starts and
     * stops.
     */
    private var isWinter = false
    /**
     * Assigned in onStart; onUpdate and onStop read it, so neither may run before onStart.
     */
    private lateinit var cart : SpineActor
    /**
     * Null in winter and before onStart; every use goes through a null-safe call.
     */
    private var sound: SoundClip? = null

    companion object HorseCartScriptCompanion {
        /**
         * Summer cart skins; one is picked at random for each cart.
         */
        private val activities = arrayOf("harvest", "haymaking", "pigs")

        /**
         * Prop load callback: copies the layout bounds, attaches grandpa, adds the prop to the
         * arena container, stops grandpa's own script and hides him, then binds the horse into the
         * prop. The horse is widened to 700 and its bounds shifted 400 to the left.
         */
        private fun setupCart(cartScript: HorseCartScript, cart: SpineActor) {
            cart.idleAnimation = "default"
            cart.bounds.copyFrom(cart.boundsForLayout)
            cart.setVisible(true)
            // Sleigh: grandpa at (-200, -500) with factor 0.75; cart: (-150, -500) with factor 1.
            if (cartScript.isWinter) {
                cartScript.attachDriver(cart, -200f, -500f, 0.75f)
            } else {
                cart.skinName = activities.random(Random)
                cartScript.attachDriver(cart, -150f, -500f, 1f)
            }
            cartScript.getContainer().addChild(cart)
            cart.getSpineObject2().setAttachmentColor("shadow", cartScript.getArena().getShadowColor())
            cart.getSpineObject2().setAnimation(0, "default", true)
            val script = cartScript.getVillageScript().getScript()
            script?.stop()
            cartScript.getVillageScript().playAnimation("sleigh/idle")
            cartScript.getVillageScript().setVisible(false)
            // If grandpa is released elsewhere, the whole cart run stops.
            cartScript.getVillageScript().setReleaseCallback({ cartScript.stop() })
            cartScript.attachHorseToCart(cart)
            cartScript.getHorse().setWidth(700f)
            cartScript.getHorse().getBounds().setOffsetX(-400f)
        }

    }

    /**
     * Undoes attachHorseToCart: removes the horse skeleton from the prop's slot and shows the
     * script's arena actor again.
     */
    private fun restoreHorse(cart: SpineActor) {
        cart.getSpineObject2().removeSkeletonFromSlot("horse")
        getArenaActor().setVisible(true)
    }

    private fun getVillageScript(): GrandpaActor {
        return getVillageActor().getGrandpa()
    }

    /**
     * Skeleton and atlas share the name cart or sleigh, in the horse folder, at the actor's scale;
     * setup finishes later in the load callback.
     */
    private fun createCart(): SpineActor {
        val s = if (isWinter) "sleigh" else "cart"
        return getVillageActor().getCartFactory().createActor("horse", s, s, "default", getActor().scale, {
            setupCart(this,it)
        })
    }

    /**
     * f1 and f2 are passed through unchanged. The scale argument is -f3 times grandpa's scale over
     * the cart's: with f3 0.75, grandpa 1 and cart 0.5 it is -1.5. attachHorseToCart passes a
     * positive ratio instead.
     */
    private fun attachDriver(cart: SpineActor, f1: Float, f2: Float, f3: Float) {
        cart.getSpineObject2().attachSkeletonToSlot(
            "Grandpa", "Grandpa",
            0.0f,
            -f3 * getVillageScript().getScale() / cart.getScale(),
            180.0f,
            0.0f, 0.0f, f1, f2, 0.0f, true, getVillageScript().getSpineObject2()
        )
    }

    /**
     * Hides the standalone horse so that only the copy bound into the prop's horse slot, at the
     * horse-to-cart scale ratio, is drawn.
     */
    private fun attachHorseToCart(cart: SpineActor) {
        getHorse().setVisible(false)
        cart.getSpineObject2().attachSkeletonToSlot(
            "horse", "horse",
            0.0f,
            getHorse().getScale() / cart.getScale(),
            0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, true, getHorse().getSpineObject2()
        )
    }

    private fun detachDriver(cart: SpineActor) {
        cart.getSpineObject2().removeSkeletonFromSlot("Grandpa")
    }

    /**
     * Puts the horse on the road and picks facing 1 or 2 at random.
     */
    fun refreshSeason () {
        isWinter = getSeason() == "winter"
        getHorse().setLocation(Place.Location.ROAD)
        getHorse().setDirection(if (Random.nextBoolean()) 1 else 2)
    }

    /**
     * Update cart sound.
     */
    private fun updateCartSound() {
        // Mutes the loop while the script is paused and unmutes it when it plays.
        sound?.setMuted(isPaused())
    }

    /**
     * Grandpa's release callback fires only if he is busy; he then gets a fresh wander script
     * before both skeletons are detached and the prop is disposed. Turn rate and bounds return to
     * the horse's defaults, and exited() is reported only when the horse is beyond the viewport.
     */
    override fun onStop() {
        val cart = this.cart
        getVillageScript().getScript()?.stop()
        if (getVillageScript().getBusyEvent().getValue()) {
            getVillageScript().invokeReleaseCallback()
        }
        val grandpa = getVillageScript()
        grandpa.runScript(GrandpaWander().also { it.prepare() })
        detachDriver(cart)
        restoreHorse(cart)
        cart.dispose()
        getHorse().setTurnRate(0.0f)
        getHorse().bounds.copyFrom(getHorse().boundsForLayout)
        if (isExited) {
            getHorse().exited()
        }
        if (!isWinter) {
            sound?.fadeOut()
        }
    }

    /**
     * Only a running script updates the mute state.
     */
    override fun onVisibilityChanged(showFlag: Boolean) {
        if (isActive()) {
            updateCartSound()
        }
    }

    /**
     * Track resets come first, so the horse starts its cart run without leftover animations.
     */
    override fun onStart() {
        stopAnimation()
        getHorse().setTurnRate(200.0f)
        cart = createCart()
        // Starts 50 units beyond the view edge that the side taken from direction3 dictates;
        // without flag 1 it moves a further offscreen offset against its facing.
        getActor().setWorldX(getArenaActor().getWorldXAt(Direction.toSide(getDirection3()), getOffsets().getMargin()))
        if (!hasFlag(1)) {
            getActor().setWorldX(getActor().getWorldX() - Direction.toSign(getDirection3()) * ScreenConfig.offscreenOffset())
        }
        // The go command waits for the turn before moving.
        val goCommand = GoCommand()
        goCommand.setWaitTurn(true)
        runCommand(goCommand)
        // Summer only: the loop starts playing and takes the current pause state at once.
        if (!isWinter) {
            val clip = ArenaSounds.createClip(getLandscape().getContext().soundContext, "village/cart_loop.ogg")
            clip.play()
            sound = clip
            updateCartSound()
        }
    }

    /**
     * Each frame the prop takes the horse's direction and position, with z one unit lower.
     */
    override fun onUpdate(l: Long) {
        cart.setDirection(getActor().direction)
        cart.setWorldX(getActor().getWorldX())
        cart.setWorldY(getActor().getWorldY())
        cart.setWorldZ(getActor().getWorldZ() - 1.0f)
        sound?.let { getActorData().followSound(it) }
        // Copying the horse's track-0 time onto the prop's track 0 keeps both animations in step;
        // skipped when either track is empty.
        val entry = cart.getSpineObject2()?.state?.getCurrent(0)
        val entry2 = getArenaActor().trackEntries[0]
        if (entry2 != null && entry != null) {
            entry.trackTime = entry2.trackTime
        }
    }

    /** Cart and sleigh start when grandpa takes the horse out: the season decides which, on the road. */
    fun startCart() = refreshSeason()

    private fun getContainer() = arenaActor.arena.container

    private fun getArena() = arenaActor.arena

    /**
     * The cast throws if the arena is not a VillageArena.
     */
    private fun getVillageActor() = arenaActor.arena as VillageArena

    /**
     * Paused means the script is not in play.
     */
    private fun isPaused(): Boolean = !isPlay

    private fun isActive(): Boolean = isRunning

    /** The horse has left the view. */
    private val isExited: Boolean
        get() = getHorse().isBeyondViewport()

    private fun stopAnimation() = arenaActor.resetAllTracks()

    private fun runCommand(command: Action) = enqueueCommand(command)

    private fun getActorData() = arenaActor.soundPlayer

    /** Where the horse starts: the cart comes in [margin] behind the view's edge. */
    private fun getOffsets() = Offsets

    private object Offsets {
        fun getMargin(): Float = 50f
    }
}

private fun HorseCartScript.getActor() = actor

private fun HorseCartScript.getArenaActor() = arenaActor

private fun HorseCartScript.getDirection3() = direction3

private fun VillageArena.getGrandpa(): GrandpaActor = grandpa

private fun VillageArena.getCartFactory(): CharacterFactory = characterFactory

/** A prop of the [folder] folder with its own skeleton and atlas (the horse's cart.skel and cart.atlas): the factory's createActorWithAtlas. */
private fun CharacterFactory.createActor(folder: String, skeletonName: String, atlasName: String, defAnimation: String, scale: Float, onLoaded: (SpineActor) -> Unit) =
    createActorWithAtlas(atlasName, skeletonName, folder, defAnimation, scale, onLoaded)

/**
 * Stopping a script cancels it.
 */
private fun ActorScript.stop() = cancel()

/** Grandpa's pose on the sleigh or cart, from its first frame. */
private fun GrandpaActor.playAnimation(name: String) = playAnimation(name, 0)

private fun GrandpaActor.getBusyEvent() = busyEvent

private val LandscapeContext.soundContext: SoundPlayer
    get() = soundPlayer

/**
 * Stops the clip outright.
 */
private fun SoundClip.fadeOut() = stop()

/** The sound pans and fades with the actor's place on the screen. */
private fun ArenaSoundPlayer.followSound(clip: SoundClip) = applyStereoVolume(clip)

/** The x an actor facing [side] comes in from: just off the view's other edge, [margin] further out. */
private fun ArenaActor.getWorldXAt(side: Int, margin: Float): Float =
    getOffViewportWorldX(geom.Direction.opposite(side)) - geom.Direction.sign(side) * margin
