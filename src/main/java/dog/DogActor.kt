/*
 * Drives the dog character: a Spine-animated animal actor that layers head and tail animations
 * over its main body animation and turns each body animation into a ground speed. Setup happens in
 * init and onLoaded: skins, run and walk speeds, speed transitions, animation events and idle
 * points. Behaviour comes from a DogScript that startLife runs. When a body animation starts on
 * track 0, onAnimationStarted removes the old listeners and picks the head animation (track 2) and
 * the tail animation (track 1). It chooses by the body animation's name, the happy flag and the
 * current step's duration. The bone's place is written to the landscape attribute "bone" and read
 * back in onLandscapeAttached.
 */
package dog

import creature.AnimalActor
import animal.behavior.Pose
import app.command.ActivityStep
import app.command.MoveStep
import arena.ActivityResult
import arena.BaseArena
import arena.LandscapeLevel
import common.FloatRange
import arena.ScriptArenaActor
import geom.Easing
import geom.Vector2
import text.Formatter
import action.Action
import motion.SpeedConfig
import movement.SpeedTransition
import rs.core.json.JsonHelper
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.AnimationOptions
import spine.actor.FloatValue
import color.ColorTransforms
import yo.lib.mp.model.landscape.LandscapeInfo
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlin.math.absoluteValue
import kotlin.math.pow
import kotlin.random.Random

class DogActor(arena: BaseArena) : AnimalActor(arena) {
    /**
     * A bone's place: an x position on one landscape level; it is written to the landscape as JSON
     * and read back when a landscape is attached.
     */
    class BoneLevel(val positionX: Float, val levelId: LandscapeLevel.LevelId) {
        /** The level, under the name the dog's script gives it. */
        val zone: LandscapeLevel.LevelId
            get() = levelId

        /**
         * Writes the keys "x" and "level" (the level's name); onLandscapeAttached reads the same
         * two keys, so renaming one breaks restoring the bone.
         */
        fun toJsonObject(): JsonObject {
            val map = LinkedHashMap<String, JsonElement>()
            JsonHelper.putFloat(map, "x", positionX)
            JsonHelper.putString(map, "level", levelId.name)
            return JsonObject(map)
        }
    }

    /**
     * The item shown in the mouth slot; onActivityReset turns it into a Spine attachment.
     */
    enum class MouthType {
        NONE, BONE, SAUSAGE
    }

    /**
     * Above 0.5 it replaces every head choice with the looping "idle/tracks/head_stick".
     */
    private var headStickLevel = 0f
    var headEnabled = true
    private var tailEnabled = true
    private var boneLevelValue: BoneLevel? = null
    var mouthType: MouthType = MouthType.NONE
    /**
     * Starts true with no transform applied, so the first assignment of true changes nothing; only
     * a real change writes alpha 1 or 0 to the "mouth" slot.
     */
    var mouthOpen = true
        set(value) {
            if (field == value) return
            field = value
            spineObject.setSlotColorTransform("mouth", ColorTransforms.createAlphaTransform(if (value) 1f else 0f))
        }
    private var lastTimeValue: Long = 0
    /**
     * Switches the head choice to idleTrackNames and the tail to "idle/tracks/tail_happy" at
     * normal speed.
     */
    var isHappy: Boolean = false
    private var groundType: String = "dirt/summer"
    var lastTime: Long
        get() = lastTimeValue
        set(value) {
            lastTimeValue = value
        }
    /**
     * BoneLevel does not override equals, so the check only skips the very same instance; a new
     * BoneLevel with equal values still rewrites the landscape attribute. Null writes null for the
     * attribute.
     */
    var boneLevel: BoneLevel?
        get() = boneLevelValue
        set(value) {
            if (boneLevelValue == value) return
            boneLevelValue = value
            landscapeInfo.setAttribute("bone", value?.toJsonObject())
        }

    /** When the dog last met a human at the bench. */
    val lastInteractionTime: Long
        get() = lastTime

    /** Hidden (taken by the UFO): it takes up no activity. */
    val isInvisible: Boolean
        get() = isHiddenFlag

    fun hide() {
        isHiddenFlag = true
    }

    /** The dog takes up the activity [id] (a scene with grandpa). */
    fun startActivity(id: String) {
        activity = id
    }

    /** The x range the dog walks in on its level; a walk aimed past it widens it. */
    val walkRange: FloatRange by lazy { getViewportWorldXRange() }

    /**
     * Picks the ground skin from the season: "winter" gives "dirt/snow", any other season id gives
     * "dirt/summer". It is called on every activity reset.
     */
    private fun updateGround() {
        spineObject.skeleton
        val season = getLandscape().context.model.seasonState.seasonId
        setSkinName(if (season == "winter") "dirt/snow" else "dirt/summer")
    }

    init {
        setIdleAnimation("walk/default")
        name = "dog"
        setAssetName("dog")
        assetFolder = "dog"
        setSkinNames(arrayOf("dog.skel"))
        // The run state's start and end points and both speed transitions are multiplied by
        // projectedScale, so they follow the actor's projected size.
        flipState = 2
        scale = 0.09374999f
        setTrackedState(true)
        setActorHeight(100f)

        runState = SpeedConfig().apply {
            setAnimationName("run")
            speed = 6.7f
            startPoint = FloatValue(1362.4f * projectedScale)
            endPoint = FloatValue(2449f * projectedScale)
            isEnabled = true
        }

        // Each key is a (from, to) pair of movement names, because `"run" to "walk" to x` groups
        // as `("run" to "walk") to x`; the value gives the transition animation and its distance.
        setExtraData(mapOf(
            "run" to "walk" to SpeedTransition(2958.4f * projectedScale, "run/to_walk"),
            "walk" to "run" to SpeedTransition(1344.8f * projectedScale, "run/from_walk")
        ))
        setShadowEnabled(true)
    }

    /**
     * Null when the running script is not a ScriptArenaActor; the head and animation-start methods
     * then do nothing.
     */
    private fun getArenaScript(): ScriptArenaActor? = script as? ScriptArenaActor

    /**
     * Despite its name this returns a step duration, not a speed. currentScript must be a
     * ScriptArenaActor, or the cast throws.
     */
    private fun getTrackSpeed(): Float {
        val script = currentScript as ScriptArenaActor
        // A straight move (the walk to a stop point) has its end too.
        (script.commandQueue.current as? MoveStep)?.let { return it.duration }
        val step = script.commandQueue.current as? ActivityStep ?: return 0f
        // Prefers the duration of the first ActivityStep in the queue and falls back to the
        // current step. It returns 0 when the current command is neither.
        val duration = (script.commandQueue.find(ActivityStep::class) as ActivityStep? ?: step).duration
        return duration
    }

    /**
     * Plays a one-off or looping head animation on track 2 when the current step lasts longer than
     * that animation, and only sets the track's mix otherwise. Example: an animation 2 s long at
     * speed factor 1 and anim speed 2 takes 1 s, so a 3 s step plays it and a 0.5 s step does not.
     * A NaN step duration always plays.
     */
    private fun updateHeadTrack(transitionDuration: Float) {
        val script = getArenaScript() ?: return
        val name: String
        val loop: Boolean
        if (headStickLevel > 0.5f) {
            name = "idle/tracks/head_stick"
            loop = true
        } else {
            if (isHappy) {
                name = idleTrackNames.random()
            } else {
                val name1 = "${script.arenaActor.defaultMovement}/tracks/default_head"
                name = listOf(name1, "idle/tracks/head_barks").random()
            }
            loop = false
        }
        val trackDuration = getTrackSpeed()
        val trackSpeed = script.getSpeedFactor() * script.getSpeedForAnim(2, name)
        val duration = spineObject.state.getAnimationDuration(name) / trackSpeed
        // With headEnabled false, this branch is never taken, so the head only gets its mix set.
        if ((trackDuration.isNaN() || trackDuration > duration) && headEnabled) {
            script.getScriptHelper().playAnimation(
                2, AnimationOptions(name, loop, false, false, 0f, transitionDuration)
            )
        } else {
            // The absolute-value test is false for NaN and infinity, so only a finite transition
            // is used and anything else falls back to 0.1.
            val speed = if (transitionDuration.absoluteValue <= Float.MAX_VALUE) transitionDuration else 0.1f
            script.getScriptHelper().setTrackSpeed(2, speed)
        }
        script.getScriptHelper().setTrackSpeed(1, 0.1f)
    }

    /**
     * Same choice as updateHeadTrack, but a walk picks from walkTrackNames. A NaN step duration
     * fails the >= test, so nothing plays. The finish listener calls this again with NaN, and each
     * new head animation is checked against the remaining step again.
     */
    private fun playHeadWithListener(transitionDuration: Float) {
        val script = getArenaScript() ?: return
        val name: String
        val loop: Boolean
        if (headStickLevel > 0.5f) {
            name = "idle/tracks/head_stick"
            loop = true
        } else {
            if (isHappy) {
                name = idleTrackNames.random()
            } else {
                name = walkTrackNames.random()
            }
            loop = false
        }
        val trackDuration = getTrackSpeed()
        val trackSpeed = script.getSpeedFactor() * script.getSpeedForAnim(2, name)
        val duration = spineObject.state.getAnimationDuration(name) / trackSpeed
        if (trackDuration >= duration && headEnabled) {
            script.getScriptHelper().playAnimation(
                2, AnimationOptions(name, loop, false, false, 0f, Float.NaN)
            )?.setListener { _, type, _, _ ->
                // event type 3: the track finished, start another head track
                if (type == 3) {
                    playHeadWithListener(Float.NaN)
                }
            }
        }
        script.getScriptHelper().setTrackSpeed(1, 0.1f)
    }

    /**
     * sf is clamped to 0..1 first. Example for "walk/start": f = 0.0625 gives 0.0625^0.25 = 0.5,
     * so half of walkSpeed.
     */
    override fun computeAnimationSpeed(name: String, sf: Float): Float {
        val f = sf.coerceIn(0f, 1f)
        return when (name) {
            "walk/start" -> {
                0f + (walkSpeed - 0) * f.pow(0.25f)
            }

            "walk/stay" -> {
                0f
            }

            "walk/end" -> {
                // Full walk speed up to about 96.4% of the animation, then Easing.ease brings it
                // toward zero over the last stretch.
                if (f < 0.9642857142857143f) {
                    walkSpeed
                } else {
                    val easedFactor = Easing.ease(f, 0.9642857142857143f, 1.0f)
                    walkSpeed + (0 - walkSpeed) * easedFactor
                }
            }

            "jump/default" -> {
                // Throws when track 0 has no entry. Before about 36.4% of the jump the dog moves
                // at run speed and after that at walk speed, both scaled by the entry's timeScale.
                val entry = checkNotNull(trackEntries[0])
                (if (f < 0.36363636363636365f) runSpeed else walkSpeed) * entry.timeScale
            }

            "run/end" -> {
                // Two eased stages: from runSpeed toward walkSpeed over the window from 0 to about
                // 0.306, and from walkSpeed toward zero over the window from 0.833 to 1.
                if (f < 0.8333333333333334f) {
                    val easedFactor = Easing.ease(f, 0.0f, 0.30555555555555564f)
                    runSpeed + (walkSpeed - runSpeed) * easedFactor
                } else {
                    val easedFactor = Easing.ease(f, 0.8333333333333334f, 1.0f)
                    walkSpeed + (0 - walkSpeed) * easedFactor
                }
            }

            "entrance_script/start_run" -> 40f
            "entrance_script/run" -> 40f
            "entrance_script/end_run" -> 40f
            "entrance_script/walking" -> 40f
            "entrance_script/turn_walking_start" -> (1f - f) * 40f

            else -> super.computeAnimationSpeed(name, sf)
        }
    }

    /**
     * For the two stop animations, the distance covered is built from the same pieces and
     * breakpoints as computeAnimationSpeed. Keep both methods in step when a breakpoint changes.
     */
    override fun getAnimationWeight(animName: String): Float {
        if (animName == "walk/end") {
            var timeSpent = walkSpeed * 0.9642857142857143f
            timeSpent += Easing.interpolate(Vector2(0.9642857142857143f, walkSpeed), Vector2(1f, 0f))
            // When the skeleton lacks "walk/end" the name falls back to "walk/end_left", and if
            // that is missing too, to "walk/end_right". The result is then divided by 1.4.
            val name = if (!spineObject.state.hasAnimation(animName)) "walk/end_left" else animName
            return computeAnimationWeight(
                if (!spineObject.state.hasAnimation(name)) "walk/end_right" else name,
                walkSpeed * effectiveScale,
                timeSpent / walkSpeed
            ) / 1.4f
        }
        if (animName == "run/end") {
            // Distance is summed over three spans: run-to-walk easing up to 0.306, steady walking
            // for 0.528 of the length, and the final ease to zero from 0.833.
            var timeSpent = Easing.interpolate(Vector2(0.0f, runSpeed), Vector2(0.30555555555555564f, walkSpeed))
            timeSpent += walkSpeed * 0.527777777777778f
            timeSpent += Easing.interpolate(Vector2(0.8333333333333334f, walkSpeed), Vector2(1.0f, 0f))
            return computeAnimationWeight(
                animName,
                runSpeed,
                timeSpent / runSpeed
            )
        }
        return super.getAnimationWeight(animName)
    }

    override fun createPoseActivity(pose: Pose): Action {
        return DogChangePoseAction(pose)
    }

    /**
     * Reacts only to track 0. It skips an entry that is already the current one while the head
     * track is busy, and skips cancelled starts. Removing both listeners first ends the head-track
     * chain started by playHeadWithListener.
     */
    override fun onAnimationStarted(trackIndex: Int, data: AnimationOptions, entry: SpineTrackEntry?) {
        val script = getArenaScript() ?: return
        if (trackIndex != 0) return
        if (entry == trackEntries[0] && script.getScriptHelper().hasAnimation(2)) return
        if (data.isCancelled()) return
        trackEntries[2]?.removeListener()
        trackEntries[1]?.removeListener()
        var tailWeightRange = 0.2f
        val tailAnimName: String
        val tailTimeScale: Float
        if (isHappy) {
            tailAnimName = "idle/tracks/tail_happy"
            tailTimeScale = 1f
        } else {
            // The happy tail plays slowed here: 0.4 plus up to 0.2, so its time scale falls
            // between 0.4 and 0.6.
            val tails = listOf(
                "idle/tracks/tail_1" to 1f,
                "idle/tracks/tail_2" to 1f,
                "idle/tracks/tail_happy" to 0.4f + Random.nextFloat() * tailWeightRange
            )
            val part = tails.random()
            tailAnimName = part.first
            tailTimeScale = part.second
        }
        // This name is used only in the transition branch, where the stick level is above 0.5, so
        // there it is always "idle/tracks/head_stick".
        val headAnimName: String
        val headLoop: Boolean
        if (headStickLevel > 0.5f) {
            headAnimName = "idle/tracks/head_stick"
            headLoop = true
        } else {
            if (isHappy) {
                headAnimName = listOf(
                    "idle/tracks/head_2",
                    "idle/tracks/head_barks",
                    "idle/tracks/head_breath"
                ).random()
            } else {
                val name1 = "${script.arenaActor.defaultMovement}/tracks/default_head"
                headAnimName = listOf(
                    name1,
                    "idle/tracks/head_barks"
                ).random()
            }
            headLoop = false
        }
        if (trackAnimNames[0] in setOf(
                "run/run_walk",
                "walk/default",
                "walk/stay"
            )
        ) {
            // Steady walking chains head animations by listener, while steady running plays at
            // most one head animation per start.
            playHeadWithListener(data.mixDuration)
        } else if (trackAnimNames[0] in setOf("run/walk_run", "run/default")) {
            updateHeadTrack(data.mixDuration)
        } else if (trackAnimNames[0] in setOf(
                "walk/start",
                "walk/end",
                "run/start",
                "run/end",
                "run/from_walk",
                "run/to_walk"
            )
        ) {
            // During transitions a head animation is started only for the stick pose; otherwise
            // the head track keeps playing.
            if (headStickLevel > 0.5f) {
                script.getScriptHelper().playAnimation(
                    2, AnimationOptions(
                        headAnimName,
                        headLoop,
                        false,
                        data.isReset,
                        0f,
                        data.mixDuration
                    )
                )

            }
        } else if (trackAnimNames[0].startsWith("idle/") && !trackAnimNames[0].startsWith("idle/new")) {
            script.getScriptHelper().playAnimation(
                1, AnimationOptions(
                    tailAnimName,
                    true,
                    false,
                    data.isReset,
                    0f,
                    data.mixDuration
                )
            )
            script.getScriptHelper().setTrackSpeed(2, if (data.mixDuration.absoluteValue <= Float.MAX_VALUE) data.mixDuration else 0.3f)
            trackEntries[1]?.timeScale = tailTimeScale
        } else if (trackAnimNames[0] == "jump/default") {
            script.getScriptHelper().setTrackSpeed(1, if (data.mixDuration.absoluteValue <= Float.MAX_VALUE) data.mixDuration else 0.2f)
            script.getScriptHelper().playAnimation(2, AnimationOptions("jump/default_head_stick", false, false))
        } else if (trackAnimNames[0].startsWith("walk/turn")) {
            script.getScriptHelper().setTrackSpeed(1, if (data.mixDuration.absoluteValue <= Float.MAX_VALUE) data.mixDuration else 0.35f)
            script.getScriptHelper().setTrackSpeed(2, if (data.mixDuration.absoluteValue <= Float.MAX_VALUE) data.mixDuration else 0.35f)
        } else if (trackAnimNames[0] == "run/turn") {
            script.getScriptHelper().setTrackSpeed(1, if (data.mixDuration.absoluteValue <= Float.MAX_VALUE) data.mixDuration else 0.35f)
            script.getScriptHelper().setTrackSpeed(2, if (data.mixDuration.absoluteValue <= Float.MAX_VALUE) data.mixDuration else 0.35f)
        } else {
            script.getScriptHelper().setTrackSpeed(2, if (data.mixDuration.absoluteValue <= Float.MAX_VALUE) data.mixDuration else 0.35f)
        }
    }

    /**
     * True only when the script is a ScriptArenaActor and it answers ACCEPT to the request.
     */
    override fun canHandleActivity(request: String): Boolean {
        val script = this.script
        if (script !is ScriptArenaActor) return false
        if (script.requestActivity(request) == ActivityResult.ACCEPT) return true
        return false
    }

    override fun onLoaded() {
        val data = spineObject.stateData
        // Each call adds a named event to a scene animation at the given position, so script
        // listeners can react to moments of the chest and skull digs.
        data.addEvent("scene/digs/chest", 557, "chest_find")
        data.addEvent("scene/digs/chest", 900, "chest_key")
        data.addEvent("scene/digs/chest", 927, "chest_open")
        data.addEvent("scene/digs/chest", 1417, "chest_close")
        data.addEvent("scene/digs/chest", 1457, "chest_hide")

        val data2 = spineObject.stateData
        data2.addEvent("scene/digs/dino_scull", 755, "skull_jaw_drop")
        data2.addEvent("scene/digs/dino_scull", 790, "bark")

        spineObject.stateData
        // Tints the "Shadow" slot with the arena's shadow color.
        val transform = ColorTransforms.createColorTransform(arena.getShadowColor())
        spineObject.setSlotColorTransform("Shadow", transform)

        val idle = this.defaultState
        idle.isEnabled = true
        idle.startPoint = FloatValue(181.2f * projectedScale,  175f * projectedScale)
        idle.endPoint = FloatValue(162f * projectedScale, 144.6f * projectedScale)
    }

    /**
     * Restores the bone saved by the boneLevel setter. The level name must exist in the landscape
     * model, or checkNotNull throws. Assigning a new instance writes the attribute back.
     */
    override fun onLandscapeAttached(landscapeInfo: LandscapeInfo) {
        val json = landscapeInfo.getJson("bone") as JsonObject?
        if (json != null) {
            val positionX = JsonHelper.getFloat(json, "x")
            val level = checkNotNull(arena.landscapeModel.findLevelByName(JsonHelper.getString(json, "level") as String)).baseId
            boneLevel = BoneLevel(positionX, level)
        }
    }

    /**
     * Reopens the mouth, shows the attachment for the current mouthType, and updates the ground
     * skin for the season.
     */
    override fun onActivityReset() {
        mouthOpen = true
        if (this.mouthType == MouthType.BONE) {
            spineObject.setAttachment("mouth", "bone_1")
        } else if (this.mouthType == MouthType.SAUSAGE) {
            spineObject.setAttachment("mouth", "sosiska")
        } else {
            spineObject.setAttachment("mouth", "")
        }
        updateGround()
    }

    override fun deactivate() {
        super.deactivate()

        // Cleared after the base deactivation, so the next activity reset shows no item in the
        // mouth.
        mouthType = MouthType.NONE
    }

    /** Ready for a scene to place it: started, its script stopped, and shown. */
    override fun prepare() {
        super.prepare()
        isVisible = true
    }

    fun setSpotKind(level: LandscapeLevel.LevelId) = setState(level)

    /** The range the dog lives in (its walk range). */
    fun getHomeRange(): FloatRange = walkRange

    override fun getSupportedActivities(): Set<String> {
        return super.getSupportedActivities().plus(
            setOf(
                "idle/sniffing",
                "sit/scratching_behind_the_ear",
                "idle/barks",
                "idle/shakes_off",
                "pose_change/stand_to_sit",
                "pose_change/sit_to_lie",
                "idle/digs_active",
                "idle/digs",
                "sit/howls_1",
                "idle/be_friends",
                "pose_change/sit_to_stand"
            )
        )
    }

    /**
     * The actor loads asynchronously, and the script is built and run only in the load callback.
     * An existing level is kept; an actor with none is placed above the road.
     */
    fun startLife() {
        loadAsync {
            // The dog lives above the road unless something already put it on a level.
            if (state2 == LandscapeLevel.LevelId.none()) setState(LandscapeLevel.Kind.ABOVE_ROAD)
            val script = DogScript()
            script.scheduleIdle()
            runScript(script)
        }
    }

    /**
     * Runs a plain Script with no scheduled idle.
     */
    fun test() {
        loadAsync {
            val script = Script()
            runScript(script)
        }
    }

    companion object {
        /**
         * Frame-name arrays are built once for the class. The getters return the same array
         * objects, so a caller that writes into one changes it for every dog.
         */
        private val villageDigFrames = Formatter.frames("village/dog_dig_", 6, 1)
        private val villageDigWinterFrames = Formatter.frames("village/dog_dig_winter_", 6, 1)
        private val sitIdleFrames = Formatter.frames("sit/idle_", 5, 1)
        private val lieIdleFrames = Formatter.frames("lie/on_paws/idle_", 4, 1)
        fun getVillageDigFrames(): Array<String> {
            return villageDigFrames
        }

        fun getVillageDigWinterFrames(): Array<String> {
            return villageDigWinterFrames
        }

        fun getSitIdleFrames(): Array<String> {
            return sitIdleFrames
        }

        fun getLieIdleFrames(): Array<String> {
            return lieIdleFrames
        }

        /**
         * Head animations for steady walking, used by playHeadWithListener when the dog is not
         * happy.
         */
        private val walkTrackNames = arrayOf(
            "walk/tracks/11_track",
            "walk/tracks/12_track",
            "walk/tracks/21_track",
            "walk/tracks/22_track",
            "walk/tracks/31_track",
            "walk/tracks/32_track",
            "walk/tracks/41_track",
            "walk/tracks/42_track",
            "walk/tracks/51_track",
            "walk/tracks/61_track",
            "walk/tracks/62_track",
            "walk/tracks/71_track",
            "walk/tracks/72_track",
            "walk/tracks/81_track",
            "walk/tracks/82_track",
            "walk/tracks/83_track",
            "walk/tracks/91_track",
            "walk/tracks/92_track",
            "walk/tracks/93_track"
        )
        private val idleTrackNames = arrayOf(
            "idle/tracks/head_2",
            "idle/tracks/head_barks",
            "idle/tracks/head_breath"
        )
    }
}
