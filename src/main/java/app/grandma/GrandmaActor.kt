/*
 * Sets up and drives the grandma character: the init block and onSetup fix her rig, scale and
 * walking and running speeds, and updateSkin picks a skin from season, weather and region unless a
 * scene has asked for one. Her activities (wandering, milking the cow, knitting with the cat, the
 * coffee scene) are built as scripts and started inside loadAsync. Several of them go through
 * startScript, which restarts her and wraps the script in a GrandmaWanderScript. Walking in to
 * milk also moves the cow to the gate and gives it its own script first. In debug mode, taps cycle
 * through a region-based skin list, and the tap handler is attached only while she is on stage.
 */
package app.grandma

import app.feed.GrandmaMilkingScript
import app.grandpa.GrandmaKnit
import app.AppContext
import app.village.cow.CowActor
import app.village.cow.CowWanderActivity
import arena.ActivityResult
import arena.ArenaBattle
import arena.ArenaScript
import arena.ArenaTarget
import arena.BaseArena
import motion.SpeedConfig
import door.HomeDoorAnims
import app.locale.Region
import geom.Easing
import geom.Vector2
import villager.SceneDefScript
import app.person.HomeActor
import app.person.PersonActor
import rs.lib.mp.pixi.PointerEvent
import spine.actor.FloatValue
import util.Helpers

class GrandmaActor(arena: BaseArena): PersonActor(arena) {
    /**
     * These are the bounds reported by getMinWalkSpeed and getMaxWalkSpeed; walkSpeed, the current
     * value, starts at 0, and stop() sets it back to 0.
     */
    private val walkSpeedMin = 0.45f
    private val walkSpeedMax = 0.6f
    private var walkSpeed = 0f

    companion object {
        private val SKIN_CHOICES = arrayOf("swim")
    }

    init {
        name = "grandma"
        assetName = "grandma"
        assetFolder = "grandma"
        skinNames = arrayOf("grandma.skel")
        idleAnimation = "walk/0"
        flipState = 1
        scale = 0.78124994f
        setRainSkin("rain")
        setRegionalSkins(arrayOf("russian", "american"))
        actorHeight = 70f
        sideLength = 17.187498f
        stepHeight = 10.937499f
        defaultScale = 1.3f
        isTrackedState = true
    }

    /**
     * Read from the village on every access rather than stored.
     */
    private val mainActor: CowActor
        get() = getVillage().getCow()

    // Skins cycled through by tapping the actor.
    private val tapSkins: MutableList<String>
        get() {
            // The list is rebuilt on each read: WEST gives american, swim, winter, yoga and other
            // regions give russian, swim, winter, yoga, so it has four entries.
            val r = (if (getLandscape().context.locale.region == Region.WEST) {
                mutableListOf("american", "swim", "winter")
            } else {
                mutableListOf("russian", "swim", "winter")
            })
            return r.apply {
                add("yoga")
            }
        }

    override fun getExitAnimation(i: Int): Pair<String, String> {
        // Any i other than 1 picks the first exit animation and 1 picks the second; the door plays
        // grandma/open_home_out alongside it.
        val animName = HomeDoorAnims.exitAnimations()[if (i != 1) 0 else 1]
        return Pair(animName, "grandma/open_home_out")
    }

    override fun onSetup() {
        skinName = "russian"
        spineObject.setAttachmentColor("shadow", arena.getShadowColor())
        getVillage().setActorTraceVisible(this, landscapeInfo.getBoolean("show_actor_trace"))
        // Walking speeds scale with projectedScale; at projectedScale 1 the speed is 10.8 and the
        // range is given as 16.3 and 12.9, with min and max steps both 10.
        defaultState = SpeedConfig().apply {
            setSpeed(FloatValue(projectedScale * 10.8f))
            setSpeedRange(FloatValue(projectedScale * 16.3f, projectedScale * 12.9f))
            setMinSteps(10)
            setMaxSteps(10)
            setEnabled(true)
        }
        // Running uses the run animation with a speed multiplier of 3.
        runState = SpeedConfig().apply {
            setAnimationName("run")
            setSpeedMultiplier(3.0f)
        }
    }

    private var tapIndex = 0

    /**
     * Holds the last skin passed to requestSkin; requestedSkin falls back to it when no scene skin
     * is set.
     */
    private var chosenSkin: String? = null

    /** The skin a scene asked for, if any. */
    private val skin2: String? get() = currentSkin

    /** The skin to wear: the one a scene asked for, else the one [updateSkin] chose. */
    private val requestedSkin: String? get() = currentSkin ?: chosenSkin

    /** Puts on [skin] now: the one a scene needs (yoga), or the one [updateSkin] chose. */
    fun requestSkin(skin: String) {
        chosenSkin = skin
        skinName = skin
    }

    /** The scene or target grandma is on her way to, and the place she starts it from. */
    var target: Any? = null

    @JvmName("setTargetTo")
    fun setTarget(value: Any?) {
        target = value
    }
    var spawnPoint: ArenaTarget? = null

    var milking = false

    /** She stops where she is. */
    override fun stop() {
        walkSpeed = 0f
    }

    var milkingScript: GrandmaMilkingScript? = null

    @JvmName("setMilkingScriptTo")
    fun setMilkingScript(value: GrandmaMilkingScript) {
        milkingScript = value
        // The script is registered as her interaction before the cow is asked to accept it.
        setInteraction(value)
        // She is on her way to the milking once the cow takes it up.
        value.ask { (mainActor.script as arena.ArenaScript).requestActivity(it) == ActivityResult.ACCEPT }
    }

    /** Set when a knit session ends; reading it clears it, so she walks once after knitting. */
    class KnitState {
        /**
         * Example: after isDone = true, the first read returns true and resets the field, so a
         * second read returns false.
         */
        var isDone = false
            get() = field.also { field = false }
    }

    val knitState = KnitState()

    /** The photo flash on her: NaN for none, else its strength. */
    var lightAlpha = Float.NaN

    fun hideLayer(slot: String) = spineObject.setAttachment(slot, "")

    fun showLayer(slot: String, attachment: String) = spineObject.setAttachment(slot, attachment)

    /** Shows the carried item [name] in its slot; direction, side, skin, angle, scale and offset place it on the rig. */
    fun attachItem(direction: Int, side: Int, name: String, skin: String?, angle: Float, scale: Float, offset: Vector2) {
        showLayer(name, skin ?: name)
    }

    override fun updateSkin() {
        // A new skin is chosen only when no scene skin is set: the winter season gives winter,
        // warm dry weather gives a random pick from SKIN_CHOICES (which holds only swim), and
        // otherwise she gets american in the WEST region and russian elsewhere.
        if (skin2 == null) {
            requestSkin(
                if (context.getSeasonState().getId() == "winter") {
                    "winter"
                } else {
                    if (context.getWeather().isWarm() && !context.getWeather().isRaining()) {
                        Helpers.randomItem(SKIN_CHOICES)
                    } else {
                        if (getLandscape().context.locale.region == Region.WEST) "american" else "russian"
                    }
                }
            )
        }
        // When no scene skin was set, requestSkin above has just set chosenSkin, so requestedSkin
        // is non-null; resetting to the setup pose puts bones and slots back after the skin
        // change.
        skinName = checkNotNull(requestedSkin)
        spineObject.skeleton.setToSetupPose()
    }

    fun checkMilkBowl() {
        // A bowl taken out over 15 minutes ago (15*60*1000 ms) is removed, as the wander script
        // takes it in after 15 minutes.
        if (AppContext.now() - landscapeInfo.getTimestamp("milk_bowl_takeout_timestamp") > 15*60*1000) {
            getVillage().getMilkBowl().remove()
        }
        // Whether or not the bowl was removed, she then starts wandering with a randomized
        // GrandmaWanderScript.
        loadAsync {
            val script = GrandmaWanderScript().apply {
                randomize()
            }
            runScript(script)
        }
    }

    fun isPosing(): Boolean {
        val script = this.script
        // Posing means the bench script is on its BenchAction command, or a coffee script is
        // running; no script, or any other script, counts as not posing.
        return if (script == null) {
             false
        } else if (script is GrandmaBenchScript && script.getCommandQueue().current is GrandmaBenchScript.BenchAction) {
             true
        } else if (script is GrandmaCoffeeScript) {
             true
        } else {
            false
        }
    }

    private fun onTapped(k: PointerEvent) {
        // Outside debug mode taps do nothing.
        if (!isDebugMode) return

        // The index moves before it is used, so from 0 the first tap picks entry 1 (swim), and
        // after the fourth entry the modulo wraps it back to 0.
        tapIndex++
        val skins = tapSkins
        tapIndex %= skins.size
        val skin = skins[tapIndex]
        skinName = skin
        spineObject.skeleton.setToSetupPose()
    }

    override fun getMinWalkSpeed(): Float = walkSpeedMin

    override fun getCurrentWalkSpeed(): Float = walkSpeed

    override fun getMaxWalkSpeed(): Float = walkSpeedMax

    override fun createTask(): HomeActor.ActorTask {
        return GrandmaAnimState()
    }

    // Wraps the script into a wander script before running it.
    fun startScript(script: ArenaScript, callback: ((ArenaScript) -> Unit)? = null) {
        // The actor is set before loading; after loading she is restarted and the script is reset.
        // A fresh GrandmaWanderScript holding the script and callback is what actually runs.
        script.setActor(this)
        loadAsync {
            restart()
            script.reset()
            val runner = GrandmaWanderScript()
            runner.setActor(this)
            runner.setScript(script, callback)
            runScript(runner)
        }
    }

    fun scheduleWalkIn(flags: Int = 0) {
        loadAsync {
            restart()
            // she leaves any scene she was in (a partner waiting in it sees her go)
            finishActivity()
            mainActor.loadAsync {
                mainActor.restart()
                // The cow is put on the gate path at world X -1 and 200 units short of the gate's
                // Z, facing direction 2. It then gets a CowWanderActivity with the same flags and
                // a 500 wait; inside the run block runScript is called on the cow.
                mainActor.setPath(getVillage().getLayout().getGate().getPath())
                mainActor.setWorldX(-1f)
                mainActor.setWorldZ(getVillage().getLayout().getGate().getZ() - 200f)
                mainActor.setDirection(2)
                mainActor.startActor()
                mainActor.run {
                    val script = CowWanderActivity().apply {
                        setFlags(flags)
                        waitFor(500)
                    }
                    runScript(script)
                }
                // The milking script joins grandma and the cow, and setup runs before its target
                // is read. The check throws IllegalStateException if the cow cannot enter that
                // target, and then nothing below it runs.
                val script2 = GrandmaMilkingScript(this, mainActor)
                script2.setup()
                setTarget(script2.getTarget())
                setMilkingScript(script2)
                check(mainActor.canEnterActivity(script2.getTarget()))
                // Her enter step is queued inside a wander script and carries the same flags as
                // the cow's activity.
                val script3 = GrandmaWanderScript()
                val enterScript = script2.EnterScript()
                enterScript.setFlags(flags)
                script3.queue(enterScript)
                runScript(script3)
            }
        }
    }

    fun scheduleStandingWalk(flags: Int) {
        loadAsync {
            // startScript does its own loadAsync, so the coffee script starts only after two
            // loads.
            val script = GrandmaCoffeeScript().apply {
                setFlags(flags)
            }
            startScript(script)
        }
    }

    // The names the village starts her activities by.
    fun startLife() = checkMilkBowl()
    fun test() = runTestScript()
    /**
     * toInt keeps the bits, so flags above Int.MAX_VALUE turn negative; for example, 4294967295u
     * becomes -1.
     */
    fun knit(flags: UInt) = scheduleKnitting(flags.toInt())
    fun milkCow() = scheduleWalkIn()
    fun launchScript(script: ArenaScript) = startScript(script)
    fun startActivity(script: ArenaScript) = startScript(script)
    fun runAction(script: ArenaScript) = startScript(script)

    fun runTestScript() {
        val script2 = GrandmaTestScript()
        runScript(script2)
    }

    fun scheduleKnitting(flags: Int) {
        loadAsync {
            // She asks the cat to knit with her.
            val knitting = app.feed.KnittingActivity(this, getVillage().cat)
            // If the cat's script is not an ArenaScript the answer is null, which is not ACCEPT,
            // so it counts as a refusal.
            knitting.ask { (getVillage().cat.script as? ArenaScript)?.requestActivity(it) == ActivityResult.ACCEPT }
            val sceneDef = GrandmaKnit.KnitSceneDef()
            // The knit scene runs through startScript and enters with the activity_knit animation.
            val script = SceneDefScript(sceneDef).apply {
                setEnterAnimation("activity_knit")
                setFlags(flags)
            }
            startScript(script)
        }
    }

    override fun getAnimDuration(animName: String): Float {
        // Only walk/end gets its own duration. When the skeleton lacks walk/end it falls back to
        // walk/end_left, then walk/end_right, and the computed duration is multiplied by 4.
        return if (animName == "walk/end") {
            // The playback speed comes from Easing.ease over moveSpeed, the current walk speed and
            // the max walk speed.
            val speed = Easing.ease(moveSpeed, currentWalkSpeed, maxWalkSpeed)
            val animName2 = if (spineObject.state.hasAnimation(animName)) {
                animName
            } else {
                if (spineObject.state.hasAnimation("walk/end_left")) {
                    "walk/end_left"
                } else {
                    "walk/end_right"
                }
            }
            computeAnimDuration(animName2, moveSpeed * effectiveScale, speed) * 4f
        } else {
            super.getAnimDuration(animName)
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // The tap handler is attached when she is added to the stage and taken off when she is
        // removed.
        onTap.add(this::onTapped)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        onTap.remove(this::onTapped)
    }

    inner class GrandmaAnimState(): HomeActor.ActorTask() {
        init {
            // Pairs her first door-entry animation with the door's grandma/open_home_in animation.
            setAnimations(Pair(HomeDoorAnims.enterAnimations()[0], "grandma/open_home_in"))
        }
        override fun onStart() {
            val t = checkNotNull(getAnimations())
            setSpeed(1f)
            // Her animation plays once on track 0, and the door's animation starts at her track
            // time so the two run in step; the pair is recorded only if both calls returned an
            // entry.
            val entry0 = getActor().getAnimController().setAnimation(0, t.first, false)
            val entry1 = getVillage().getDoor().playAtTime(t.second, getActor().getTrackTime())
            if (entry0 != null && entry1 != null) {
                getActor().getTrackPairs().add(Pair(entry0, entry1))
            }

            // The door's idle animation is started after the entry pair is set up.
            getVillage().getDoor().startAnimation("idle", 1f, true)
        }
    }
}
