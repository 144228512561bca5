/*
 * Defines the grandpa village character on top of PersonActor, with his clip events, skins,
 * mood-driven scenes and the bookkeeping his wander script reads. onSetup registers the frame
 * events, picks a skin and sets his walk and run speeds. onApplySkin then chooses an outfit from
 * season, weather, region and holiday whenever no scene has set currentSkin. Scenes reach him
 * through runScriptWhenReady, or through startScript, which wraps the given script in a
 * GrandpaWander. The wander, the village and other scripts share the pending script, destination,
 * release callback, busy flag and snowman state through plain getters and setters.
 */
package app.grandpa

import color.ColorTransforms
import app.BuildConfig
import geom.Easing
import geom.Vector2
import app.grandma.GrandmaScript
import app.locale.Region
import app.mood.MoodKeys
import app.mood.MoodModel
import motion.SpeedConfig
import app.person.HomeActor
import app.person.PersonActor
import inventory.Inventory
import arena.BaseArena
import arena.ScriptArenaActor
import rs.core.MpLogger
import rs.lib.mp.pixi.MoodBar
import rs.lib.mp.pixi.PointerEvent
import spine.actor.FloatValue
import spine.actor.SpineActor
import village.VillageArena
import yo.nativeland.village.VillageLandscape
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * Only the members shown here are grandpa-specific; tap handling, mood, door scenes and exit clips
 * override or extend the PersonActor and HomeActor behaviour.
 */
class GrandpaActor(arena: BaseArena) : PersonActor(arena) {
    companion object {
        private val outfitVariants = arrayOf("sport2", "sport", "winter", "winter2", "american", "rain")

        /**
         * getJoyAnimations hands out this array itself, not a new one.
         */
        private val joyAnimations = arrayOf("joy/joy", "joy/joy2", "joy/joy3")
        fun getJoyAnimations(): Array<String> = joyAnimations
    }

    /**
     * Read by startRandomAction and getExitAnimations; onReset restores it.
     */
    val mood = MoodModel()

    private val heightFactor = 0.13333334f

    private val scaleY = 0.6f

    /**
     * Only baseSpeed is set here; the walk and run configs built in onSetup are separate objects.
     */
    val motionConfig = SpeedConfig().apply {
        baseSpeed = 2f
    }

    private var moveSpeed = 0f

    /**
     * Preferred outfit; when null, [onApplySkin] falls back to "holiday" or "normal".
     */
    private var outfit: String? = null

    /**
     * Index into getAvailableOutfits, advanced by one on each tap and wrapped to that list's
     * length.
     */
    private var outfitIndex = 0

    init {
        name = "grandpa"
        assetName = "grandpa"
        assetFolder = "grandpa"

        // skinWeights gives each skeleton name a weight: 1 for grandpa and 2 for fisherman.
        skinNames = arrayOf("grandpa.skel", "fisherman.skel")
        skinWeights = mapOf("grandpa" to 1, "fisherman" to 2)

        idleAnimation = "walk/0"

        flipState = 1
        scale = 0.78124994f
        defaultSkin = "rain"

        outfitNames = arrayOf("normal", "holiday", "american")

        attachmentNames = arrayOf("hat", "hat_1", "hat_3_2", "hat_anfas", "hat_back", "hat_profil")

        actorHeight = 109.37499f
        // 32 * 0.625 is 20.
        sideLength = 32 * 0.625f

        stepHeight = 15f
        defaultScale = 1.3f

        trackedState = true
    }

    /**
     * Builds a debug bar in the arena container: a black 100 by 5 outer bar, centred by x = -50,
     * with a white child named "mood_indicator" of the same size at its origin.
     */
    private fun createMoodIndicator() {
        val moodIndicator = MoodBar().apply {
            width = 100f
            height = 5f
            x = -50f
            // With a hit rect 100 high this places the bar at -130; without a hit rect it sits at
            // 0.
            y = -1.3f * (hitRect?.height ?: 0f)
            // 255 * 0f is 0, so black is 0 and the packed color 0x000000.
            val black = min((255 * 0f).toInt(), 255)
            color = (black shl 16) or (black shl 8) or black
        }

        arena.container.addChild(moodIndicator)

        MoodBar().apply {
            name = "mood_indicator"
            width = moodIndicator.width
            height = moodIndicator.height
            x = 0f
            y = 0f
            color = 0xFFFFFF
        }.also {
            moodIndicator.addChild(it)
        }
        // This hides the actor, and canStartTask counts a hidden, non-busy actor as ready for a
        // task.
        isVisible = false
    }

    /**
     * Registers, per clip name, the frames on which named events fire. One clip can get several
     * entries, as shake_apple_tree does at frames 16, 39, 62 and 82. The helpers below add the
     * larger groups to the same spineObject.stateData.
     */
    private fun addAllEvents() {
        val stateData = spineObject.stateData

        stateData.addEvent("woodcutter/choop_wood", 160, "snd")
        stateData.addEvent("woodcutter/choop_wood_fail", 99, "snd")
        stateData.addEvent("woodcutter/choop_wood_fail_2", 161, "snd")

        stateData.addEvent("tree/kick_tree", 13, "snd")
        stateData.addEvent("tree/kick_winter_tree", 15, "snd")

        stateData.addEvent("tree/shake_apple_tree", 16, "snd")
        stateData.addEvent("tree/shake_apple_tree", 39, "snd")
        stateData.addEvent("tree/shake_apple_tree", 62, "snd")
        stateData.addEvent("tree/shake_apple_tree", 82, "snd")

        stateData.addEvent("tree/shake_apple_tree_mega", 30, "snd")

        stateData.addEvent("dog/whistle", 15, "snd")

        stateData.addEvent("diging/throw_out_treasure", 26, "snd_ground_drop")

        stateData.addEvent("duck/krya_krya", 30, "snd")


        // Each helper fetches stateData again; as a side effect, addFishingSummerEvents also
        // selects the "grandpa" skeleton.
        addPattyCakeEvents()

        addDigEvents()
        addDigHoleEvents()

        addShovelEvents()
        addHoleShovelEvents()

        addWellEvents()

        stateData.addEvent("schaman/dance", 64, "snd")

        stateData.addEvent("ski/push2", 0, "snd")
        stateData.addEvent("ski/push2", 48, "snd")
        stateData.addEvent("ski/walk2", 0, "snd")
        stateData.addEvent("ski/walk2", 25, "snd")
        stateData.addEvent("ski/walk", 0, "snd")
        stateData.addEvent("ski/walk", 25, "snd")

        addFishingSummerEvents()
        addWinterFishingEvents()
        addSkatesEvents()

    }

    /**
     * Default and confused clips alternate single and double claps at fixed frames, and
     * consolation2 fires after_candy_pass at frame 300.
     */
    private fun addPattyCakeEvents() {
        val stateData = spineObject.stateData

        stateData.addEvent("patty_cake/default", 5, "clap")
        stateData.addEvent("patty_cake/default", 22, "clap_double")
        stateData.addEvent("patty_cake/default", 40, "clap")
        stateData.addEvent("patty_cake/default", 56, "clap_double")
        stateData.addEvent("patty_cake/default", 72, "clap")
        stateData.addEvent("patty_cake/default", 92, "clap_double")

        stateData.addEvent("patty_cake/confused", 20, "clap_double")
        stateData.addEvent("patty_cake/confused", 34, "clap")
        stateData.addEvent("patty_cake/confused", 50, "clap_double")
        stateData.addEvent("patty_cake/confused", 61, "clap_double")
        stateData.addEvent("patty_cake/confused", 72, "clap")
        stateData.addEvent("patty_cake/confused", 95, "clap")

        stateData.addEvent("patty_cake/confused", 111, "clap")

        stateData.addEvent("patty_cake/consolation2", 300, "after_candy_pass")

    }

    private fun addDigEvents() {
        val stateData = spineObject.stateData

        stateData.addEvent("diging/dig", 20, "snd_spade_tick")
        stateData.addEvent("diging/dig", 50, "snd_ground_drop")
    }

    /**
     * Each base frame gets a spade tick 20 frames later and a ground drop 50 frames later, the
     * same gaps addDigEvents uses; base 70, for example, yields events at 90 and 120.
     */
    private fun addDigHoleEvents() {
        val stateData = spineObject.stateData

        val digHoles = arrayOf(0, 70, 144, 214, 286, 363, 438, 525, 615)
        for (digHole in digHoles) {
            stateData.addEvent("diging/dig_hole", digHole + 20, "snd_spade_tick")
            stateData.addEvent("diging/dig_hole", digHole + 50, "snd_ground_drop")
        }
    }

    private fun addHoleShovelEvents() {
        val stateData = spineObject.stateData

        // The concatenation gives the event name "snd_ru/hoo".
        stateData.addEvent("diging/hole_shovel", 30, "snd_" + "ru/hoo")
        stateData.addEvent("diging/hole_shovel", 60, "snd_" + "ru/hoo")
    }

    private fun addShovelEvents() {
        val stateData = spineObject.stateData

        stateData.addEvent("diging/throw_out_shovel", 19, "snd_spade_tick")
        stateData.addEvent("diging/throw_out_shovel", 46, "snd_spade_tick")
    }

    /**
     * The entries are not in frame order; each event is keyed by clip and frame, so the order of
     * these calls does not matter.
     */
    private fun addWellEvents() {
        val stateData = spineObject.stateData

        stateData.addEvent("well/take_water2", 50, "put_buckets")
        stateData.addEvent("well/take_water2", 231, "put_buckets")
        stateData.addEvent("well/take_water2", 330, "put_buckets")
        stateData.addEvent("well/take_water2", 556, "put_buckets")

        stateData.addEvent("well/take_water2", 77, "rotate_well_handle")
        stateData.addEvent("well/take_water2", 115, "rotate_well_handle")
        stateData.addEvent("well/take_water2", 378, "rotate_well_handle")
        stateData.addEvent("well/take_water2", 406, "rotate_well_handle")
        stateData.addEvent("well/take_water2", 449, "rotate_well_handle")
        stateData.addEvent("well/take_water2", 670, "rotate_well_handle")

        stateData.addEvent("well/take_water2", 280, "pour_water")
        stateData.addEvent("well/take_water2", 609, "pour_water")

        stateData.addEvent("well/walk_empty_bucket", 2, "step_left")
        stateData.addEvent("well/walk_empty_bucket", 18, "step_right")
    }

    private fun addFishingSummerEvents() {
        val stateData = spineObject.stateData

        stateData.addEvent("fishing/summer/start", 378, "float")

        stateData.addEvent("fishing/summer/success", 189, "water_catch")
        stateData.addEvent("fishing/summer/success", 200, "snd")
        stateData.addEvent("fishing/summer/success", 290, "bucket")
        stateData.addEvent("fishing/summer/success", 390, "float")

        stateData.addEvent("fishing/summer/fail", 185, "water_catch")
        stateData.addEvent("fishing/summer/fail", 370, "throw")
        stateData.addEvent("fishing/summer/fail", 395, "ground_touch")
        stateData.addEvent("fishing/summer/fail", 488, "float")

        stateData.addEvent("fishing/summer/fail_cola", 188, "water_catch")
        stateData.addEvent("fishing/summer/fail_cola", 370, "drinking_cola")
        stateData.addEvent("fishing/summer/fail_cola", 424, "throw")
        stateData.addEvent("fishing/summer/fail_cola", 438, "ground_touch")
        stateData.addEvent("fishing/summer/fail_cola", 525, "float")

        // After the summer fishing events are added, the skeleton is switched to "grandpa", so
        // addAllEvents ends with that skeleton selected.
        setSkeleton("grandpa")
    }

    private fun addWinterFishingEvents() {
        val stateData = spineObject.stateData

        stateData.addEvent("fishing/winter/success", 65, "snd")
        stateData.addEvent("fishing/winter/success", 64, "water_catch")
        stateData.addEvent("fishing/winter/success", 120, "snd")
        stateData.addEvent("fishing/winter/success", 175, "bucket")

        stateData.addEvent("fishing/winter/fail", 64, "water_catch")

        stateData.addEvent("fishing/winter/fail_cola", 64, "water_catch")
        stateData.addEvent("fishing/winter/fail_cola", 190, "drinking_cola")
        stateData.addEvent("fishing/winter/fail_cola", 279, "throw")
    }

    /**
     * Skating clips mix "snd" events with "turn" events; lastochka also uses "snd_long".
     */
    private fun addSkatesEvents() {
        val stateData = spineObject.stateData

        stateData.addEvent("skates/start", 112, "snd")

        stateData.addEvent("skates/skating", 0, "snd")
        stateData.addEvent("skates/skating", 35, "snd")
        stateData.addEvent("skates/skating", 60, "snd")
        stateData.addEvent("skates/skating", 97, "snd")
        stateData.addEvent("skates/skating", 123, "snd")
        stateData.addEvent("skates/skating", 130, "turn")
        stateData.addEvent("skates/skating", 178, "snd")
        stateData.addEvent("skates/skating", 202, "snd")
        stateData.addEvent("skates/skating", 238, "snd")
        stateData.addEvent("skates/skating", 267, "turn")
        stateData.addEvent("skates/skating", 281, "snd")

        stateData.addEvent("skates/skating2", 5, "snd")
        stateData.addEvent("skates/skating2", 37, "snd")
        stateData.addEvent("skates/skating2", 64, "snd")
        stateData.addEvent("skates/skating2", 96, "snd")
        stateData.addEvent("skates/skating2", 125, "snd")
        stateData.addEvent("skates/skating2", 131, "turn")
        stateData.addEvent("skates/skating2", 150, "snd")
        stateData.addEvent("skates/skating2", 178, "snd")
        stateData.addEvent("skates/skating2", 203, "snd")
        stateData.addEvent("skates/skating2", 240, "snd")
        stateData.addEvent("skates/skating2", 267, "snd")
        stateData.addEvent("skates/skating2", 276, "turn")

        stateData.addEvent("skates/lastochka", 5, "snd")
        stateData.addEvent("skates/lastochka", 43, "snd_long")
        stateData.addEvent("skates/lastochka", 135, "turn")
        stateData.addEvent("skates/lastochka", 150, "snd_long")
        stateData.addEvent("skates/lastochka", 260, "snd")
        stateData.addEvent("skates/lastochka", 274, "turn")

        stateData.addEvent("skates/toe_loop", 5, "snd")
        stateData.addEvent("skates/toe_loop", 60, "snd")
        stateData.addEvent("skates/toe_loop", 90, "turn")
        stateData.addEvent("skates/toe_loop", 102, "snd")
        stateData.addEvent("skates/toe_loop", 134, "snd")
        stateData.addEvent("skates/toe_loop", 155, "snd")
        stateData.addEvent("skates/toe_loop", 194, "snd")
        stateData.addEvent("skates/toe_loop", 220, "snd")
        stateData.addEvent("skates/toe_loop", 231, "turn")
        stateData.addEvent("skates/toe_loop", 245, "snd")

        stateData.addEvent("skates/finish", 0, "snd")
        stateData.addEvent("skates/finish", 12, "turn")
    }

    /**
     * WEST gets five outfits, with "american" in place of "holiday" and "normal"; every other
     * region gets six.
     */
    private fun getAvailableOutfits(): List<String> {
        return if (getLandscape().context.locale.region == Region.WEST) listOf("american", "naked_flowers", "naked_gray", "naked_strip", "winter")
        else listOf("holiday", "naked_flowers", "naked_gray", "naked_strip", "normal", "winter")
    }

    /**
     * Tapping cycles the outfit, but only while the arena is active.
     */
    private fun onTapped(e: PointerEvent) {
        if (!arena.isActive) return
        // The index rises before the lookup, so the first tap from 0 shows index 1,
        // "naked_flowers" in both lists. At index 5 of the six-entry list, the next tap gives 6 %
        // 6 = 0, "holiday".
        outfitIndex++
        val names = getAvailableOutfits()
        outfitIndex %= names.size
        setSkinName(names[outfitIndex])
    }

    override fun getHeightFactor(): Float {
        return heightFactor
    }

    /**
     * True only when no busy event is set and grandpa is hidden.
     */
    fun canStartTask(): Boolean {
        if (busyEvent.value) return false
        return !isVisible
    }

    /**
     * Attaches script to grandpa at once. Inside loadAsync it first disposes the running script,
     * then restarts the given one and runs it wrapped in a new GrandpaWander configured with it
     * and the optional emitter.
     */
    fun startScript(script: ScriptArenaActor, emitter: ((Any?) -> Unit)? = null) {
        script.attachTo(this)
        loadAsync {
            disposeScript()
            script.restart()
            val wander = GrandpaWander()
            wander.attachTo(this)
            wander.configure(script, emitter)
            runScript(wander)
        }
    }

    override fun getMoveSpeed(): Float {
        return moveSpeed
    }

    /**
     * False while an action runs, when no child named "chicken" exists, when that child is not a
     * SpineActor, or when it has no script; otherwise the chicken's spine load state decides.
     */
    fun hasLoadedChicken(): Boolean {
        if (isActionRunning()) return false
        val childByNameOrNull = arena.container.getChildByNameOrNull("chicken")
        val chicken = childByNameOrNull as? SpineActor
        if (chicken == null) return false
        if (chicken.script == null) return false
        return chicken.spineObject.isLoaded
    }

    /** Puts on the flowered swimwear [value] for a scene; null gives back the usual skin. */
    fun setNakedFlowersVariant(value: String?) {
        currentSkin = value
    }

    fun getNakedFlowersVariant(): String {
        return if (context.calendar.isHoliday && context.locale.region == Region.RUSSIA) "naked_flowers_p" else "naked_flowers"
    }


    override fun getScaleY(): Float {
        return scaleY
    }

    /**
     * A shown or busy grandpa qualifies only if his script is a BaseScene. For a
     * GrandpaSingleAction, three command classes (gun, peep out, candle peep out) allow it; for
     * any scene, HomeInTask or HomeActor.IdleTask as the current command allows it.
     */
    fun isScriptTypeAllowed(): Boolean {
        // A ready grandpa (hidden and not busy) is not running an allowed script, so this returns
        // false.
        if (canStartTask()) return false
        val script = script ?: return false
        val child = script as? BaseScene ?: return false
        if (child is GrandpaSingleAction) {
            if ((listOf(
                    GrandpaSingleAction.GoOutWithGun::class,
                    GrandpaSingleAction.PeepOut::class,
                    GrandpaSingleAction.PeepOutCandle::class
                ).contains(child.commandQueue.currentClass()))
            ) {
                return true
            }
        }
        val approvedTypes = listOf(HomeInTask::class, HomeActor.IdleTask::class)
        return approvedTypes.contains(child.commandQueue.currentClass())
    }

    /**
     * The mood bar is built only when MpLogger.rd is set and the build is not a debug build; the
     * welcome wander then runs once loading ends.
     */
    fun startWelcomeScript() {
        if (MpLogger.rd && !BuildConfig.IS_DEBUG_BUILD) {
            createMoodIndicator()
        }
        loadAsync {
            val wander = GrandpaWander()
            wander.prepareWelcome()
            runScript(wander)
        }
    }

    /** Grandpa answers a knock at the door: a door scene by his mood. */
    fun answerDoor() {
        // startRandomAction returns without doing anything while the busy event is set.
        startRandomAction()
    }

    /** Runs grandpa's test scene: his walk around the house with its turn clips. */
    fun test() {
        runScriptWhenReady(GrandpaWalkAroundHouseScene())
    }

    /** Puts on [skin] now (a pose of a scene's tableau). */
    fun setPose(skin: String) {
        setSkinName(skin)
    }

    /** The outfit grandpa chooses when no scene dresses him; put on now. */
    fun setOutfit(value: String?) {
        // The preference takes effect only through onApplySkin, which uses it when currentSkin is
        // null, the season is not winter, the weather is not warm and dry, and the region is not
        // WEST.
        setPreferredOutfit(value)
        updateSkin()
    }

    /** Grandpa's day: he comes out of the house and wanders from activity to activity. */
    fun startLife() {
        startWelcomeScript()
    }

    /** Runs [script] as grandpa's activity now; he wanders on after it. */
    fun runActivity(script: ScriptArenaActor) {
        // No emitter is passed, so the wander is configured with null.
        startScript(script)
    }

    /**
     * Counts the village's chickens by key in insertion order and picks the scene from the most
     * frequent key. With no chickens, check throws IllegalStateException.
     */
    fun pickNextTask(): BaseScene {
        val map = LinkedHashMap<Int, Int>()
        fun countEntry(it: Any) {
        }
        villageArena.chickenFlock.forEachChicken {
            val key = it.key()
            map[key] = (map[it.key()] ?: 0) + 1
        }
        check(map.isNotEmpty())
        // the most frequent key wins; on ties the first one counted is kept
        val pick = map.maxBy { it.value }
        // A winning key of 25 chooses GrandpaSingleAction(1); any other key chooses the bench
        // scene.
        if (pick.key == 25) {
            return GrandpaSingleAction(1)
        }
        return GrandpaBenchScene()
    }

    /**
     * Chooses a door scene from the mood, then lowers the mood progress before queueing the scene.
     */
    fun startRandomAction() {
        if (busyEvent.value) return
        val scene =
            if (mood.phase() == 0) {
                // In phase 0 the eased progress sample picks action 3 above 0.5 and action 0
                // otherwise. In any other phase, the context flag picks 5 over 4.
                if (Easing.sample(mood.progress(), 0.1f, 0f) > 0.5f) GrandpaSingleAction(3) else GrandpaSingleAction(0)
            } else if (isContextFlagSet()) GrandpaSingleAction(5) else GrandpaSingleAction(4)

        // The scene is chosen first, so this reset does not affect the choice. Outside phase 0 the
        // progress drops by 0.1 but not below 0.05: 0.3 becomes 0.2, and 0.12 becomes 0.05.
        if (mood.phase() == 0) {
            mood.setProgress(0.05f)
        } else {
            mood.setProgress(max(0.05f, mood.progress() - 0.1f))
        }
        runScriptWhenReady(scene)
    }

    /**
     * Runs the setup steps in order: events, the initial "holiday" skin, slot tints, glare colour,
     * actor trace, then the default walk state and the run state.
     */
    override fun onSetup() {
        addAllEvents()

        setSkinName("holiday")

        // The "hat", "hat_1" and "wite" slots all get the same createColorTransform(0f) transform.
        spineObject.setSlotColorTransform(
            "hat", ColorTransforms.createColorTransform(0f)
        )
        spineObject.setSlotColorTransform(
            "hat_1", ColorTransforms.createColorTransform(0f)
        )
        spineObject.setSlotColorTransform(
            "wite", ColorTransforms.createColorTransform(0f)
        )
        spineObject.setAttachmentColor("fx_0003_glare_1", arena.shadowColor)

        // The trace is shown when the landscape info's "show_actor_trace" flag is true.
        villageArena.setActorTrace(
            this,
            landscapeInfo.getBoolean("show_actor_trace")
        )

        val walkConfig = SpeedConfig()
        // Speeds scale with projectedScale; at 0.5 the walk speed becomes 9.9 and the run range
        // becomes 14.295 and 5.575.
        walkConfig.setWalkSpeed(FloatValue(19.8f * projectedScale))
        walkConfig.setRunSpeedRange(FloatValue(28.59f * projectedScale), FloatValue(11.15f * projectedScale))
        walkConfig.frames = 4
        walkConfig.repeat = 15
        walkConfig.loop = true
        walkConfig.ignoreBusy = true

        // The walk config loops 15 repeats of 4 frames and ignores the busy flag.
        setDefaultState(walkConfig)

        val runConfig = SpeedConfig()
        runConfig.setAnimationName("run")
        runConfig.baseSpeed = 3f
        setRunState(runConfig)
    }

    /**
     * i is passed unchanged to the task as its flags.
     */
    fun playSingleAnimation(animation: String, i: Int = 0) {
        val task = GrandpaSingleAnimation(animation)
        task.setFlags(i)
        runScriptWhenReady(task)
    }

    /**
     * A skin set by a scene through currentSkin wins. Otherwise the first match applies: winter
     * season ("winter_american" in WEST, else "winter"), warm and dry weather (a naked flowers
     * variant), WEST ("american"), the preferred outfit, then "holiday" on holidays and "normal"
     * on other days.
     */
    override fun onApplySkin() {
        val region = getLandscape().context.locale.region
        if (currentSkin == null) {
            val name = getLandscape().context.calendar.season
            val v = if (name == "winter") {
                if (region == Region.WEST) "winter_american" else "winter"
            } else if (context.weather.isWarm && !context.weather.isWet) {
                getNakedFlowersVariant()
            } else if (region == Region.WEST) "american"
            else outfit ?: if (context.calendar.isHoliday) "holiday" else "normal"
            setSkinVariant(v)
        }
        // Track 0's remembered clip name is cleared and the skeleton is reset to its setup pose on
        // every call, whether or not a skin was chosen.
        trackAnimNames[0] = ""
        spineObject.skeleton.setToSetupPose()
    }

    /**
     * Like startWelcomeScript this runs a GrandpaWander, but queued through runScriptWhenReady and
     * given the flags.
     */
    fun startRoutine(flags: Int = 0) {
        val task = GrandpaWander()
        task.setFlags(flags)
        runScriptWhenReady(task)
    }

    /** His things in the shed. */
    val inventory = Inventory()

    /** What grandpa's wander does now, and whether the village holds him for something else. */
    val activityState = ActivityState()

    /**
     * Inner class, so setCurrent and isBusy read and write grandpa's own activity and
     * goingActivity.
     */
    inner class ActivityState {
        // Stores the name of the wander's current activity.
        fun setCurrent(name: String) {
            activity = name
        }

        /** Busy while another part of the village has him on his way to its activity. */
        fun isBusy(): Boolean = goingActivity != null
    }

    /** The busy flag under the wander's name. */
    val busy: PersonActor.BusyFlag
        get() = busyEvent

    /**
     * Holds at most one script; a new set replaces the old one without running it.
     */
    private var pendingScript: ScriptArenaActor? = null

    /** Keeps [script] for grandpa's wander to start at one of its next turns. */
    fun setPendingScript(script: ScriptArenaActor?) {
        pendingScript = script
    }

    fun hasPendingScript(): Boolean = pendingScript != null

    /**
     * Hands out the pending script once and clears it. Without a pending script, checkNotNull
     * throws IllegalStateException, so check hasPendingScript first.
     */
    fun createPendingScript(): ScriptArenaActor {
        val script = checkNotNull(pendingScript)
        pendingScript = null
        return script
    }

    private var destination: Vector2? = null

    /** Where grandpa is going for his interaction. */
    fun setDestination(target: Vector2?) {
        // Stores a new Vector2 built from target, not target itself; null clears the destination.
        destination = target?.let { Vector2(it) }
    }

    fun getDestination(): Vector2? = destination

    fun clearDestination() {
        destination = null
    }

    /** Back as he was after an abduction: shown, in his setup pose. */
    fun restore() {
        // Shown again and reset to his pose; mood and script are left as they are.
        isVisible = true
        resetPose()
    }

    /** The photo flash on grandpa (0..1); NaN when no photo is being taken. */
    var lightAlpha = Float.NaN

    /** The snowman grandpa builds beside node 8. */
    val snowmanActor: SpineActor
        get() = villageArena.snowman

    /** Whether a snowman build has started and not yet ended. */
    var isSnowmanActive = false

    /**
     * Held until invokeReleaseCallback takes it or setReleaseCallback replaces it.
     */
    private var releaseCallback: (() -> Unit)? = null

    /** [callback] is called once when something needs grandpa back from the script holding him. */
    fun setReleaseCallback(callback: (() -> Unit)?) {
        releaseCallback = callback
    }

    /**
     * The field is cleared before the call, so the callback can set a new callback without the new
     * one running in this same call.
     */
    fun invokeReleaseCallback() {
        val callback = releaseCallback
        releaseCallback = null
        callback?.invoke()
    }

    fun setPreferredOutfit(value: String?) {
        outfit = value
    }

    /**
     * Grandpa supports everything the base class does, plus every mood key name and five extra
     * clip names.
     */
    override fun getSupportedActivities(): Set<String> {
            return super.getSupportedActivities() + MoodKeys.names() + setOf(
                "run/run",
                "umbrella/start_left", "umbrella/end_left",
                "joy/joy_jump", "stretch"
            )

    }

    /**
     * Uses HomeInTask's default direction of 1.
     */
    override fun createTask(): HomeActor.ActorTask {
        return HomeInTask(this)
    }

    /**
     * Adds the tap handler each time grandpa joins the stage; doStageRemoved removes it with the
     * same bound reference.
     */
    override fun doStageAdded() {
        super.doStageAdded()
        onTap.add(this::onTapped)
    }

    override fun doStageRemoved() {
        super.doStageRemoved()
        onTap.remove(this::onTapped)
    }

    /**
     * Only the mood is reset here.
     */
    override fun onReset() {
        mood.reset()
    }

    /**
     * Plays grandpa's walk into the house with the door animation, and sometimes adds a pig or
     * grandma side scene.
     */
    class HomeInTask(private val grandpa: GrandpaActor, private val direction: Int = 1) : HomeActor.ActorTask() {
        val parentWorld: VillageArena
            get() = grandpa.villageArena

        /**
         * Sets the direction, picks a pattern, plays grandpa's and the door's clips together, adds
         * the pig or grandma when the pattern asks for one, and then sets the door's idle clip
         * looping.
         */
        override fun perform() {
            grandpa.direction = direction

            // 1: plain scene, 2: the pig runs out, 3: grandma comes out with a pan
            val pattern = if (isRandomAllowed() && !grandpa.isIndoor) Random.nextInt(1, 4) else 0
            // The door must have an actor; otherwise checkNotNull throws. pos is its XZ position,
            // with x in data[0] and z in data[1].
            val p = checkNotNull(parentWorld.door.actor)
            val pos = p.worldPositionXZ

            // An override animation pair wins over the one picked for the pattern.
            val animations = getOverrideAnimation() ?: pickHomeInAnimation(pattern)
            // The time is set only when no override time exists: 3 for pattern 1, 286 / 30f (about
            // 9.53) for patterns 2 and 3, and 1 for pattern 0.
            if (getOverrideTime().isNaN()) {
                setOverrideTime(
                    when (pattern) {
                        1 -> 3f
                        2 -> 286 / 30f
                        3 -> 286 / 30f
                        else -> 1f
                    }
                )
            }

            // Grandpa's clip plays once on track 0, and the door clip plays at the script's speed
            // factor.
            val actorTrackEntry = script.scriptHelper.play(0, animations.first, false)
            val doorTrackEntry = parentWorld.door.playDoorAnimation(animations.second, script.speedFactor)
            // The two entries are paired only when both clips actually started.
            if (actorTrackEntry != null && doorTrackEntry != null) {
                script.trackPairs.add(actorTrackEntry to doorTrackEntry)
            }

            when (pattern) {
                2 -> {
                    val pig = parentWorld.pig
                    pig.isVisible = true
                    pig.direction = 2
                    pig.isFlipX = false
                    // The pig starts at grandpa's world x and y, one unit in z beyond the door.
                    pig.worldX = grandpa.worldX
                    pig.worldY = grandpa.worldY
                    pig.worldZ = pos.data[1] + 1f
                    pig.spineObject.isPlaying = true

                    // nextInt(3, 6) yields 3, 4 or 5, so the sound is pig3.ogg, pig4.ogg or
                    // pig5.ogg.
                    val i = Random.nextInt(3, 6)
                    // 120 * 1000 / 30f evaluates to 4000, which is passed as the delay.
                    script.arenaActor.soundPlayer.scheduleVillageSound((120 * 1000 / 30f).toLong(), "pig$i.ogg")

                    val animationName = listOf("scene/open_door", "scene/open_door2").random(Random)

                    val pigTrack = pig.spineObject.setAnimation(0, animationName, false, true)
                    pigTrack.timeScale = script.speedFactor
                    // The pig hides again when its clip completes, and its track is paired with
                    // grandpa's if his clip started.
                    pigTrack.runOnComplete { pig.isVisible = false }
                    if (actorTrackEntry != null) script.trackPairs.add(actorTrackEntry to pigTrack)
                    // Updating by zero time applies the clip's first pose at once.
                    pig.spineObject.update(0f)
                }

                3 -> {
                    val grandma = parentWorld.grandma
                    grandma.direction = 2
                    // Grandma runs a one-off "pan" script that waits 4100 before she appears.
                    grandma.startActivity(object : GrandmaScript("pan") {
                        override fun doStart() {
                            waitFor(4100L)
                            grandma.startActor()
                            // She stands 5 units right of the door in x and 1 unit beyond it in z.
                            grandma.worldPositionXZ = Vector2(pos.data[0] + 5f, pos.data[1] + 1f)
                            // She is made visible through a queued callback, after she has been
                            // placed.
                            addCallback { grandma.isVisible = true }
                            playAnimationTrack("door_open/pan")

                            beginScript()
                        }

                        // The pan shown, the scene is over and her wander goes on.
                        override fun loop() = complete()
                    })
                }
            }

            // Runs after every pattern, including 0.
            parentWorld.door.setDoorAnimation("idle", 1f, true)
        }

        /**
         * Returns the (grandpa clip, door clip) pair. Outdoors, patterns 1 to 3 use their scene
         * clips when grandpa's skeleton has them. Otherwise "home_in/direct" is used if present,
         * then plain "home_in", each with "open_home_in".
         */
        private fun pickHomeInAnimation(i: Int): Pair<String, String> {
            val state = grandpa.spineObject.state
            if (!grandpa.isIndoor) when (i) {
                1 -> if (state.hasAnimation("home_in/scene")) return "home_in/scene" to ("open_home_in_scene")

                2 -> if (state.hasAnimation("home_in/scene_pig2")) return "home_in/scene_pig2" to ("open_scene_pig2")

                // Pattern 3 checks for and uses the same grandpa clip as pattern 2; only the door
                // clip, "open_with_pan", differs.
                3 -> if (state.hasAnimation("home_in/scene_pig2")) return "home_in/scene_pig2" to ("open_with_pan")
            }
            val animations = if (state.hasAnimation("home_in/direct")) arrayOf(
                "home_in/direct",
                "open_home_in"
            ) else arrayOf("home_in", "open_home_in")
            return animations[0] to animations[1]
        }
    }

    /** A person (grandpa, grandma) comes out of the house: shown at the door (node 2), the exit clip plays with the door's. */
    class HomeOutTask(private val grandpa: PersonActor) : HomeActor.ActorTask() {
        /**
         * The exit pair comes from getExitAnimation(0). He is moved to node 2 before being shown,
         * then his clip and the door clip start together.
         */
        override fun perform() {
            val (body, door) = grandpa.getExitAnimation(0)
            script.setPositionToNode(2)
            grandpa.isVisible = true
            script.getScriptHelper().play(0, body, false)
            grandpa.villageArena.door.playDoorAnimation(door, script.getSpeedFactor())
        }
    }

    /**
     * Returns the (grandpa clip, door clip) pair used for leaving the house; index is not read.
     */
    override fun getExitAnimations(index: Int): Pair<String, String> {
        // Mood level 1 picks the happy clip, level 2 the sad one, and any other level the plain
        // clip.
        var animation = when (mood.level()) {
            1 -> "home_out/homeout_happy"
            2 -> "home_out/homeout_sad"
            else -> "home_out/home_out"
        }
        // A skeleton without the mood clip falls back to "home_out".
        if (!spineObject.state.hasAnimation(animation)) {
            animation = "home_out"
        }
        // The door clip is matched against the chosen grandpa clip name: equal to the first mood
        // key name gives the happy door clip, equal to the second gives the sad one, and anything
        // else gives "open_home_out".
        val openAnimation = when (animation) {
            MoodKeys.names()[0] -> "open_home_out_happy"
            MoodKeys.names()[1] -> "open_home_out_sad"
            else -> "open_home_out"
        }.let {
            // A door without the chosen clip falls back to "open_home_out".
            if (villageArena.door.hasAnimation(it)) it else "open_home_out"
        }
        return animation to openAnimation
    }
}
