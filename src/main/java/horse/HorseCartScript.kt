package horse

import app.command.GoCommand
import geom.Direction
import app.grandpa.GrandpaActor
import app.grandpa.GrandpaWander
import arena.LandscapeLevel
import sound.SoundClip
import spine.actor.SpineActor
import rs.lib.mp.pixi.Rectangle
import village.VillageArena
import kotlin.random.Random

class HorseCartScript : HorseScript() {

    private var isWinter = false
    private lateinit var cart : SpineActor
    private var sound: SoundClip? = null

    companion object HorseCartScriptCompanion {
        private val activities = arrayOf("harvest", "haymaking", "pigs")

        private fun setupCart(cartScript: HorseCartScript, cart: SpineActor) {
            cart.idleAnimation = "default"
            cart.setVisible(true)
            if (cartScript.isWinter) {
                // Winter sleighs seat the driver further back and at three-quarter scale; carts
                // pick a random activity skin.
                cartScript.attachDriver(cart, -200f, -500f, 0.75f)
            } else {
                cart.skinName = activities.random(Random)
                cartScript.attachDriver(cart, -150f, -500f, 1f)
            }
            cartScript.arenaActor.arena.container.addChild(cart)
            cart.getSpineObject2().setAttachmentColor("shadow", cartScript.arenaActor.arena.getShadowColor())
            cart.getSpineObject2().setAnimation(0, "default", true)
            // The village script is stopped, switched to the sleigh pose and hidden, since its
            // skeleton is drawn inside the cart slot. Releasing it stops this script.
            val script = cartScript.getVillageScript().getScript()
            script?.cancel()
            cartScript.getVillageScript().playAnimation("sleigh/idle")
            cartScript.getVillageScript().setVisible(false)
            cartScript.getVillageScript().setReleaseCallback({ cartScript.finish() })
            cartScript.attachHorseToCart(cart)
            // Width and offset are widened so the horse's bounds take in the attached cart.
            val bounds = cartScript.getHorse().bounds
            cartScript.getHorse().setLayoutBounds(Rectangle().apply { setBounds(-400f, bounds.y, 700f, bounds.height) })
        }

    }

    private fun restoreHorse(cart: SpineActor) {
        cart.getSpineObject2().removeSkeletonFromSlot("horse")
        arenaActor.setVisible(true)
    }

    private fun getVillageScript(): GrandpaActor {
        return (arenaActor.arena as VillageArena).grandpa
    }

    private fun createCart(): SpineActor {
        val s = if (isWinter) "sleigh" else "cart"
        return (arenaActor.arena as VillageArena).characterFactory.createActorWithAtlas("horse", s, s, "default", actor.scale, {
            setupCart(this,it)
        })
    }

    private fun attachDriver(cart: SpineActor, f1: Float, f2: Float, f3: Float) {
        cart.getSpineObject2().attachSkeletonToSlot(
            "Grandpa", "Grandpa",
            0.0f,
            -f3 * getVillageScript().getScale() / cart.getScale(),
            180.0f,
            0.0f, 0.0f, f1, f2, 0.0f, true, getVillageScript().getSpineObject2()
        )
    }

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

    fun startCart() {
        isWinter = getLandscape().context.model.seasonState.seasonId == "winter"
        getHorse().setState(LandscapeLevel.Kind.ROAD)
        getHorse().setDirection(if (Random.nextBoolean()) 1 else 2)
    }

    /**
     * Update cart sound.
     */
    private fun updateCartSound() {
        sound?.setMuted(!isPlay)
    }

    override fun onStop() {
        val cart = this.cart
        getVillageScript().getScript()?.cancel()
        if (getVillageScript().busyEvent.value) {
            getVillageScript().invokeReleaseCallback()
        }
        val grandpa = getVillageScript()
        grandpa.runScript(GrandpaWander().also { it.prepare() })
        // Both skeletons are detached before dispose so the cart does not take them with it.
        detachDriver(cart)
        restoreHorse(cart)
        cart.dispose()
        getHorse().setTurnRate(0.0f)
        // Turn rate and bounds are reset to undo what onStart and setupCart changed.
        getHorse().setLayoutBounds(null)
        if (getHorse().isBeyondViewport()) {
            getHorse().exited()
        }
        // Sound exists only outside winter, matching onStart.
        if (!isWinter) {
            sound?.stop()
        }
    }

    fun onVisibilityChanged(showFlag: Boolean) {
        if (isRunning) {
            updateCartSound()
        }
    }

    override fun onStart() {
        arenaActor.resetAllTracks()
        getHorse().setTurnRate(200.0f)
        cart = createCart()
        // The horse starts at the arena edge for its direction; without flag 1 it is pushed a
        // further screen offset off-screen.
        actor.worldX = arenaActor.getOffViewportWorldX(Direction.opposite(direction3))
        if (!hasFlag(1)) {
            actor.worldX = actor.worldX - Direction.toSign(direction3) * getHorse().width
        }
        val goCommand = GoCommand()
        goCommand.setWaitTurn(true)
        enqueueCommand(goCommand)
        if (!isWinter) {
            val clip = arenaActor.soundPlayer.playSound("village/cart_loop.ogg", true)
            sound = clip
            updateCartSound()
        }
    }

    override fun doTick(l: Long) {
        super.doTick(l)
        cart.setDirection(actor.direction)
        cart.setWorldX(actor.getWorldX())
        cart.setWorldY(actor.getWorldY())
        // The cart sits one Z unit behind the horse so the horse draws in front.
        cart.setWorldZ(actor.getWorldZ() - 1.0f)
        sound?.let { arenaActor.soundPlayer.applyStereoVolume(it) }
        val entry = cart.getSpineObject2().state.getCurrent(0)
        val entry2 = arenaActor.trackEntries[0]
        if (entry2 != null && entry != null) {
            // The cart's track time is copied from the horse's track 0 each frame to keep wheel
            // and leg motion in step.
            entry.trackTime = entry2.trackTime
        }
    }
}
