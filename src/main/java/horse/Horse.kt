/*
 * Defines the horse actor for the arena. It sets its Spine assets and idle walk at construction
 * and its looping default state in onLoaded. It derives the playback speed and weight of its walk,
 * run and pasture animations from its walk and run speeds. Each tap cycles its coat through four
 * skins; the tap handler is subscribed when the horse joins the stage and removed when it leaves.
 * startLife and test load the actor asynchronously, then run the start or default script, and gait
 * animations on track 0 get a listener that plays hoof sounds.
 */
package horse

import arena.BaseArena
import arena.LandscapeLevel
import arena.ScriptArenaActor
import creature.AnimalActor
import geom.Easing
import geom.Vector2
import motion.SpeedConfig
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.AnimationOptions
import spine.actor.FloatValue
import spine.actor.SpineActor
import text.Formatter
import util.Helpers
import horse.HorseScript.HorseScriptCompanion.distanceTo
import horse.HorseScript.HorseScriptCompanion.toPoint
import kotlin.math.pow
import kotlin.random.Random

class Horse(arena: BaseArena) : AnimalActor(arena) {

    /**
     * Two TrackStep slots, both starting at zero speed and zero time.
     */
    private var steps: Array<TrackStep> = arrayOf(TrackStep(0.0f, 0L), TrackStep(0.0f, 0L))

    private val baseZOrder = 9
    /**
     * Tap counter. onTap reduces it modulo coatColors.size to pick a skin, so 1 gives black and 4
     * gives grey again.
     */
    private var coatColorIndex = 0
    /**
     * Runs before any load: asset names, the grey default skin and walk/default as the idle
     * animation; the eat script gets the companion's numbered eat and eat-up head tracks.
     */
    init {
        name = "horse"
        assetName = "horse"
        assetFolder = "horse"
        skinNames = arrayOf("horse.skel")
        defaultSkin = "grey"

        idleAnimation = "walk/default"
        setFlipState(2)
        scale = 0.124999985f
        trackedState = true
        actorHeight = 120f
        eatScript.eatAnimations = Horse.eatAnimations
        eatScript.eatUpAnimations = Horse.eatUpAnimations
    }

    /**
     * Returns the companion's tail tracks instead of extending the base class's list.
     */
    override fun getAnimationNames(): Array<String> {
        return Horse.tailAnimations
    }

    /**
     * Subscribes the tap handler after the base setup and makes the actor interactive so taps
     * reach it.
     */
    override fun doStageAdded() {
        super.doStageAdded()
        onTap.add(::onTap)
        setInteractive(true)
    }

    /**
     * Removes the tap handler after the base teardown, mirroring doStageAdded.
     */
    override fun doStageRemoved() {
        super.doStageRemoved()
        val listener: (PointerEvent) -> Unit = ::onTap
        onTap.remove(listener)
    }

    /**
     * Adds four of the five special animations, indices 0, 1, 3 and 4, to the base activities;
     * head_pinching_grass at index 2 is left out.
     */
    override fun getSupportedActivities(): Set<String> {
        return super.getSupportedActivities() + setOf(
            Horse.specialAnimations[0],
            Horse.specialAnimations[1],
            Horse.specialAnimations[3],
            Horse.specialAnimations[4]
        )
    }

    /**
     * The tap counter is not reset here, so after a reload the next tap still continues the
     * earlier cycle. Start and end points scale with projectedScale: with 0.5 the start becomes
     * (93.85, 296.55).
     */
    override fun onLoaded() {
        skinName = "grey"
        getSpineObject2().setAttachmentColor("shadow_horse", arena.getShadowColor())
        val defaults = defaultState
        defaults.isLoop = true
        defaults.startPoint = FloatValue(projectedScale * 187.7f, projectedScale * 593.1f)
        defaults.endPoint = FloatValue(projectedScale * 222.0f, projectedScale * 221.5f)
    }

    override fun onActivityReset() {
        setMoving(false)
    }

    /**
     * For the two stopping animations the weight is the computed animation length times a factor,
     * 3 for walk/end and 1.6 for run/end; every other name goes to the base class.
     */
    override fun getAnimationWeight(animName: String): Float {
        val f1 = getWalkSpeed() * getEffectiveScale()
        val a1 = if (animName == "walk/end") {
            // g integrates the easing segment from (0.4, walk speed) to (0.825, 0), the same
            // window computeAnimationSpeed uses for walk/end; g divided by walk speed is the last
            // argument below.
            val g = Easing.integrate(Vector2(0.4f, getWalkSpeed()), Vector2(0.825f, 0.0f))
            // fall back to the left variant, then to the right one
            var name = animName
            if ((getSpineObject2().state.hasAnimation(name)).not()) {
                name = "walk/end_left"
            }
            // walk/end_right is passed without checking that it exists.
            computeAnimationLength(
                if ((getSpineObject2().state.hasAnimation(name)).not()) "walk/end_right"
                else name,
                f1,
                g / getWalkSpeed()
            ) * 3f
        } else if (animName == "run/end") {
            // Run stops use the 0.3 to 0.82 window and the raw run speed, whereas walk/end passes
            // walk speed times effective scale.
            val g = Easing.integrate(Vector2(0.3f, getRunSpeed()), Vector2(0.82f, 0.0f))
            var name = animName
            if ((getSpineObject2().state.hasAnimation(name)).not()) {
                name = "run/end_left"
            }
            computeAnimationLength(
                if ((getSpineObject2().state.hasAnimation(name)).not()) "run/end_right"
                else name,
                getRunSpeed(),
                g / getRunSpeed()
            ) * 1.6f
        } else {
            super.getAnimationWeight(animName)
        }
        return a1
    }

    /**
     * f1 is the animation's progress, clamped to 0..1 first; names not matched below fall through
     * to the base class.
     */
    override fun computeAnimationSpeed(name: String, f1: Float): Float {
        val f2 = f1.coerceIn(0.0f, 1.0f)
        val f3 = getWalkSpeed() * getEffectiveScale()
        val a: Float
        if (name == "run/end") {
            // Speed falls from run speed to 0 along the fourth root of the eased progress, so most
            // of the slowdown comes early: at progress 0.0625 the root is 0.5 and the speed is
            // already half the run speed.
            val progress = Easing.progress(f2, 0.3f, 0.82f)
            val runSpeed = getRunSpeed()
            a = runSpeed + (0.0f - runSpeed) * progress.pow(0.25f)
        } else if (name == "walk/start") {
            // walk/start rises from 0 to the scaled walk speed with the same fourth-root shape
            // between 0.125 and 0.6875.
            a = 0.0f + (f3 - 0.0f) * Easing.progress(f2, 0.125f, 0.6875f).pow(0.25f)
        } else if (name == "walk/end") {
            // walk/end falls linearly with the eased progress from the scaled walk speed to 0.
            a = f3 + (0.0f - f3) * Easing.progress(f2, 0.4f, 0.825f)
        } else if (setOf(Horse.specialAnimations[0], Horse.specialAnimations[1]).contains(name)) {
            // The two pasture step animations move at a quarter of the unscaled walk speed.
            a = getWalkSpeed() * 0.25f
        } else if (name == "run/from_walk") {
            // Quadratic in the clamped progress: at 0.5 the speed is a quarter of the way from the
            // scaled walk speed to the run speed.
            a = f3 + (getRunSpeed() - f3) * (f2 * f2)
        } else {
            a = super.computeAnimationSpeed(name, f1)
        }
        return a
    }

    /**
     * The counter advances before the pick, so the first tap after the grey default gives
     * coatColors[1], black.
     */
    private fun onTap(e: PointerEvent) {
        val i = this.coatColorIndex + 1
        this.coatColorIndex = i
        skinName = Horse.coatColors[i % Horse.coatColors.size]
    }

    /**
     * Acts only for track 0 under a ScriptArenaActor script when the started entry differs from
     * trackEntries[0]; the listener goes on the entry held in trackEntries[0].
     */
    override fun onAnimationStarted(i: Int, data: AnimationOptions, entry: SpineTrackEntry?) {
        val script = currentScript as? ScriptArenaActor
        if (script != null && i == 0 && entry != trackEntries[0]) {
            val firstEntry = trackEntries[0]
            if (i == 0) {
                val animationName = data.name
                // Only walk, run, grot and canter animations get the hoof-sound listener, and only
                // when a first track entry exists.
                if (firstEntry != null && (animationName.startsWith("walk") || animationName.startsWith("run") || animationName.startsWith("grot") || animationName.startsWith("canter"))) {
                    val listener: (SpineAnimationState, Int, SpineTrackEntry, String) -> Unit = { rd, d, st, e -> onAnimationEvent(script, rd, d, st, e) }
                    firstEntry.setListener(listener)
                }
            }
        }
    }

    /**
     * Is near cart.
     *
     * @return is near cart
     */
    fun isNearCart(): Boolean {
        // False unless the script is a HorseScript that isReady. Otherwise it measures from the
        // nav node nearest the horse's ground point back to the horse; with an empty graph toPoint
        // returns the point itself, distance 0, so the result is true.
        val script = getScript()
        val horseScript = script as? HorseScript
        if (horseScript == null) {
            return false
        }
        if (!horseScript.isReady) {
            return false
        }
        return horseScript.nav.toPoint(getCartPoint().getPointXZ()).distanceTo(getWorldPositionXZ()) < 50.0f
    }

    /** Where the cart hitches on: the horse's own point on the ground. */
    private fun getCartPoint(): CartPoint = CartPoint(getWorldPositionXZ())

    /**
     * Holds a fixed XZ position; getCartPoint builds a new one from the current world position on
     * each call.
     */
    class CartPoint(private val pointXZ: Vector2) {
        fun getPointXZ(): Vector2 = pointXZ
    }

    /**
     * The start script runs only once the asynchronous load hands back the SpineActor.
     */
    fun startLife() {
        loadAsync { runStartScript(this, it) }
    }

    /**
     * Same load as startLife, but it runs the default script.
     */
    fun test() {
        loadAsync { runDefaultScript(this, it) }
    }

    /**
     * A speed and a time in milliseconds, both private with no accessors.
     */
    class TrackStep(private var speed: Float, private var timeMs: Long)

    companion object HorseCompanion {
        private val SIZE = 8f..12f
        /**
         * onAnimationEvent picks one of these names at random and appends .ogg.
         */
        private val hoofSounds = Formatter.numbered("hoof_", 7, 1)
        /**
         * Tap cycle order; the default skin grey is first, so taps start at black.
         */
        private val coatColors = arrayOf("grey", "black", "white", "brown")
        private val eatAnimations = Formatter.numbered("graze/tracks/head/eat_", 4, 1)
        private val eatUpAnimations = Formatter.numbered("graze/tracks/head/eat_up_", 4, 1)
        private val tailAnimations = Formatter.numbered("tracks/tail_", 4, 1)
        /**
         * Referenced by index: 0 and 1 are the slow pasture steps in computeAnimationSpeed, 2 gets
         * a 0.8 transition delay either way in HorseScript, and 0, 1, 3 and 4 are supported
         * activities. Reordering the array changes all of these.
         */
        val specialAnimations = arrayOf(
            "pasture/default_1_step",
            "pasture/default_2_step",
            "pasture/default_head_pinching_grass",
            "tracks/kicks",
            "tracks/waving_mane"
        )
        /**
         * Looked up by name through findGait: canter at 12, run and grot both at 2.
         */
        private val gaits = arrayOf(SpeedConfig().also {
            it.name = "run"
            it.speed = 2f
        }, SpeedConfig().also {
            it.name = "canter"
            it.speed = 12f
        }, SpeedConfig().also {
            it.name = "grot"
            it.speed = 2f
        })

        /**
         * Returns the first gait whose name matches, or null for any other name.
         */
        fun findGait(name: String): SpeedConfig? {
            for (gait in gaits) {
                if (gait.name == name) {
                    return gait
                }
            }
            return null
        }

        private fun runStartScript(horse: Horse, it: SpineActor) {
            // The horse grazes on the pasture unless something already put it on a level.
            if (horse.state2 == LandscapeLevel.LevelId.none()) horse.setState(LandscapeLevel.Kind.BACKYARD)
            // The script is set up before runScript hands it to the horse.
            val startScript = StartScript()
            startScript.setup()
            horse.runScript(startScript)
        }

        private fun onAnimationEvent(
            script: ScriptArenaActor,
            state: SpineAnimationState,
            i: Int,
            entry: SpineTrackEntry,
            eventName: String
        ) {
            // Only "snd" events on track 5 play a hoof sound; other events and tracks are ignored.
            if (i == 5 && eventName == "snd") {
                Random.nextInt(7)
                script.arenaActor.soundPlayer.playSound(Helpers.pick(hoofSounds) + ".ogg")
            }
        }

        /**
         * Unlike runStartScript, this sets no level and does no setup before running.
         */
        private fun runDefaultScript(horse: Horse, actor: SpineActor) {
            val defaultScript = DefaultScript()
            horse.runScript(defaultScript)
        }
    }

    /** How fast the horse turns, in degrees a second, while it pulls a cart; 0 when it pulls none. */
    private var turnRate = 0f

    /**
     * HorseCartScript sets 200 when a cart starts and 0 when it stops.
     */
    fun setTurnRate(rate: Float) {
        turnRate = rate
    }

    /**
     * Both this and setLocation forward to setState, so they write the same state.
     */
    fun setSpotKind(level: arena.LandscapeLevel.LevelId) = setState(level)

    fun setLocation(level: arena.LandscapeLevel.LevelId) = setState(level)
}
