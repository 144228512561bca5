/*
 * Runs a scripted scene in which the character kicks or shakes an apple tree a random number of
 * times, with the animations chosen by season. When the script starts, onScriptStart queues
 * TreeShakeAction and ShakeMega2Action instances and posts a sticky "tree_shake" event, which
 * onExit removes. Each action's start chooses three names from its index and the season: a body
 * animation, a tree rig animation and an optional overlay on the shake actor. Each action also
 * attaches sound listeners. Each update eases the character toward nav point 8, damps the shared
 * script vector and checks whether both animations have finished before the tree returns to its
 * looping idle.
 */
package app.grandpa

import spine.actor.AnimationOptions
import spine.actor.SpineActor
import app.BuildConfig
import arena.ArenaTarget
import arena.EventBus
import color.ColorTransforms
import geom.Vector2
import math.Vector3
import rs.core.MpLogger
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import scene.ActionEvent
import action.Action

class GrandpaAppleTree : BaseScene("grandpa_apple_tree"), EventBus.Listener {
    /**
     * Only "summer" counts here: it keeps choice 0 in the random loop and adds the closing apple
     * actions after that loop.
     */
    private val summerSeasons = listOf("summer")

    /**
     * Built on the first getArenaTarget call and reused after that, so every caller gets the same
     * TreeBehaviorSetup.
     */
    private val lazyTreeBody: ArenaTarget by lazy { TreeBehaviorSetup() }

    /**
     * Fallback body animations indexed by action number: index 0 gives "tree/kick_tree", 2 and 3
     * both give the same mega name, 5 gives "reaction/look_in_the_sky" and 7 gives "apple/eat".
     * getWalkAnim also tests names against this array.
     */
    private val shakeAnimationNames = arrayOf(
        "tree/kick_tree",
        "tree/shake_apple_tree",
        "tree/shake_apple_tree_mega",
        "tree/shake_apple_tree_mega",
        "apple/juggle apples",
        "reaction/look_in_the_sky",
        "apple/collection",
        "apple/eat"
    )

    /**
     * Tree rig animations for indices 0 to 3; the code that restores "idle" names it directly
     * rather than reading index 4.
     */
    private val idleAnimationNames = arrayOf(
        "kick_tree",
        "shake_apple_tree",
        "shake_apple_tree_mega",
        "shake_apple_tree_mega2",
        "idle"
    )


    override fun getArenaTarget(): ArenaTarget = lazyTreeBody

    /**
     * The tree rig is the Spine object of the tree body's root actor, so the rig animations and
     * the apple slot transforms all go to that one object.
     */
    private fun getTreeSpineRig(): SpineObject = getTreeRootActor().getSpineObject2()

    // The seasonal branches pick nothing; the index alone decides the name
    private fun pickIdleAnimationName(index: Int): String {
        // Example: index 3 returns "shake_apple_tree_mega2" in any season. The shown callers pass
        // only 0 to 3.
        when(index) {
            3 -> {
                when (getSeason()) {
                    "winter" -> {}
                    "summer" -> {

                    }
                    "autumn" -> {}
                }
            }
            2 -> {
                when (getSeason()) {
                    "winter" -> {}
                    "autumn" -> {}
                }
            }
            0 -> {
                when (getSeason()) {
                    "winter" -> {}
                    "autumn" -> {}
                }
            }
        }
        return idleAnimationNames[index]
    }

    /**
     * The overlay actor comes from the same tree body as the root actor.
     */
    private fun getTreeShakeActor(): SpineActor = getLandscapeView().getTreeBody().getShakeActor()

    /**
     * Returns the overlay name, or null when none applies. In winter, indices 0 and 1 give
     * "kick_winter_tree" and indices 2 and 3 give "shake_winter_tree_mega". In autumn, index 2
     * gives "shake_autumn_tree_mega" and index 3 gives its "mega2" variant. Any other pair, such
     * as index 2 in summer, gives null.
     */
    private fun pickOverlayAnimationName(index: Int): String? {
        when (index) {
            1 -> {
                when (getSeason()) {
                    "winter" -> {
                        return "kick_winter_tree"
                    }
                }
            }
            0 -> {
                when (getSeason()) {
                    "winter" -> {
                        return "kick_winter_tree"
                    }
                }
            }
            2 -> {
                when (getSeason()) {
                    "autumn" -> {
                        return "shake_autumn_tree_mega"
                    }

                    "winter" -> {
                        return "shake_winter_tree_mega"
                    }
                }
            }
            3 -> {
                when (getSeason()) {
                    "autumn" -> {
                        return "shake_autumn_tree_mega2"
                    }

                    "winter" -> {
                        return "shake_winter_tree_mega"
                    }
                }
            }
        }

        return null
    }

    private fun getTreeRootActor(): SpineActor = getLandscapeView().getTreeBody().getRootActor()

    /**
     * Season overrides are checked before the array fallback. Index 0 in winter gives
     * "tree/kick_winter_tree" and index 2 in autumn gives "tree/shake_autumn_tree_mega". Index 2
     * in summer falls back to "tree/shake_apple_tree_mega". Index 1 has no override.
     */
    private fun pickShakeAnimationName(index: Int): String {
        when (index) {
            3 -> {
                when (getSeason()) {
                    "winter" -> {
                        return "tree/shake_winter_tree_mega"
                    }
                    "autumn" -> {
                        return "tree/shake_autumn_tree_mega2"
                    }
                }
            }
            2 -> {
                when (getSeason()) {
                    "winter" -> {
                        return "tree/shake_winter_tree_mega"
                    }
                    "autumn" -> {
                        return "tree/shake_autumn_tree_mega"
                    }
                }
            }
            0 -> {
                when (getSeason()) {
                    "winter" -> {
                        return "tree/kick_winter_tree"
                    }
                }
            }
        }
        return shakeAnimationNames[index]
    }

    override fun onEvent(event: Any?) {
        // Any argument that is not a non-null EventBus.Event makes this cast throw before the
        // handler runs.
        handleShakeEvent(event as EventBus.Event)
    }

    fun handleShakeEvent(event: EventBus.Event) {
        // Shake events need no reaction here
    }

    // Once every queued shake is done, grandpa leaves the tree and the scene ends.
    override fun onThinkStep() {
        // Uses add, which is separate from the addAction queue filled in onScriptStart.
        add(createFinishCommand())
    }

    override fun onScriptStart() {
        // When MpLogger.rd is set, a fixed mega2, mega and kick sequence is queued ahead of the
        // random actions.
        if (MpLogger.rd) {
            addAction(ShakeMega2Action())
            addAction(TreeShakeAction(2))
            addAction(TreeShakeAction(0))
        }

        val rng = this.getRng()
        val repeatCount = rng.nextInt(1, 3)
        // nextInt(1, 3) gives 1 or 2, so the loop runs once or twice.
        for (i in 0 until repeatCount) {
            // Each pass queues a kick and, on a coin flip, the index 5 action, so this part holds
            // one to four actions.
            addAction(TreeShakeAction(0))
            if (rng.nextBoolean()) {
                addAction(TreeShakeAction(5))
            }
        }

        // Winter reads seasonId from the landscape model, while the other branches use
        // getSeason(). Both apple slots get a transform built from 0f before the winter shakes are
        // queued.
        if (getLandscapeContext().model.getSeason().seasonId == "winter") {
            getTreeSpineRig().setSlotColorTransform("apple_1", ColorTransforms.create(0f))
            getTreeSpineRig().setSlotColorTransform("apple_2", ColorTransforms.create(0f))
            val repeat2 = rng.nextInt(1, 3)

            // 1 or 2 winter shakes, then one mega shake.
            for (i in 0 until repeat2) {
                addAction(TreeShakeAction(1))
            }
            addAction(TreeShakeAction(2))
        } else if (listOf("spring", "naked").contains(getSeason())) {
            getTreeSpineRig().setSlotColorTransform("apple_1", ColorTransforms.create(0f))
            getTreeSpineRig().setSlotColorTransform("apple_2", ColorTransforms.create(0f))
        } else {
            // nextInt(3, 6) gives 3 to 5, so this loop queues 3 to 5 actions.
            val repeat3 = rng.nextInt(3, 6)
            for (i in 0 until repeat3) {
                // nextInt(3) yields 0, 1 or 2. Outside summer, for example in autumn, a 0 becomes
                // 1, so the index 1 shake comes up two times in three and mega2 one time in three.
                var choice = rng.nextInt(3)
                if (choice == 0 && !summerSeasons.contains(getSeason())) {
                    choice = 1
                }
                when (choice) {
                    0 -> addAction(TreeShakeAction(0))
                    1 -> addAction(TreeShakeAction(1))
                    2 -> addAction(ShakeMega2Action())
                }
            }
            // Summer ends with the index 6 action, then either index 4 or index 7 on a coin flip.
            if (summerSeasons.contains(getSeason())) {
                addAction(TreeShakeAction(6))
                when (rng.nextBoolean()) {
                    true -> addAction(TreeShakeAction(4))
                    false -> addAction(TreeShakeAction(7))
                }
            }
        }
        // The event is posted only after every action is queued, and it stays on the bus because
        // it is sticky.
        val event = EventBus.Event("tree_shake", this, isSticky = true)
        this.getEventBus().post(event)
    }

    override fun onExit() {
        // The shake is over: its sticky event goes, and the scene leaves every bus.
        this.getEventBus().removeStickyEvents("tree_shake")
        this.getEventBus().removeListenerFromAll(this)
    }

    override fun getWalkAnim(
        walkAnim: String,
        isLeftTarget: Boolean
    ): String? {
        // Any name from shakeAnimationNames gives "rotation/0" for a left target and null
        // otherwise. Other names go to the base rule.
        if (walkAnim in shakeAnimationNames) {
            if (isLeftTarget) {
                return "rotation/0"
            }
            return null
        }
        return super.getWalkAnim(walkAnim, isLeftTarget)
    }

    /**
     * Switching to either of these two names has no delay, whatever the current animation is;
     * every other pair uses the base delay.
     */
    override fun getTransitionDelay(cur: String, next: String): Float = when (next) {
        "tree/shake_apple_tree_mega",
        "apple/eat" -> 0f
        else -> super.getTransitionDelay(cur, next)
    }

    /**
     * Plays the index 3 mega shake with its tree rig and overlay steps, which TreeShakeAction
     * skips for indices 3 and up.
     */
    inner class ShakeMega2Action : Action() {
        override val actionName = "shakeMega2"
        override val name: String
            get() = actionName
        override fun start() {
            // Slots 0 and 2 of the shared script vector take the two components of a Vector2 built
            // from 0.0f; slot 1 keeps its value.
            val vector = getScriptCommands().getVector()
            val vec2 = Vector2(0.0f)
            vector.values()[0] = vec2.values()[0]
            vector.values()[2] = vec2.values()[1]

            val animationName = pickShakeAnimationName(3)

            // The body animation starts on track 0 with a 0.1 mix from whatever was playing. A
            // null entry gets no sound listener.
            var trackEntry = getAnimationState().setAnimation(
                0,
                AnimationOptions(
                    name = animationName,
                    loop = false,
                    mixDuration = 0.1f
                )
            )

            if (trackEntry != null) {
                trackEntry.setListener { state, index, trackEntry, eventName ->
                    this@ShakeMega2Action.playTreeShake2Sound(
                        state,
                        index,
                        trackEntry,
                        eventName
                    )
                }
            }

            val idleAnimationName = pickIdleAnimationName(3)

            // The tree rig plays its index 3 animation on its own track 0 at the build time scale,
            // alongside the body animation.
            var idleTrackEntry = getTreeSpineRig().setAnimation(0, idleAnimationName, false, false)
            idleTrackEntry.setTimeScale(BuildConfig.instance.timeScale())
            idleTrackEntry.setListener { state, index, trackEntry, eventName ->
                this@ShakeMega2Action.playKick2Sound(state, index, trackEntry, eventName)
            }

            val overlayAnimationName = pickOverlayAnimationName(3)
            // The overlay actor is shown, scaled and animated only when a name comes back;
            // otherwise it is left as it was.
            if (overlayAnimationName != null) {
                getTreeShakeActor().setVisible(true)
                getTreeShakeActor().setScale(getActor().getScale())
                getTreeShakeActor().setAnimation(0, overlayAnimationName, false, false)
            }
        }

        override fun update(delta: Float) {
            // Ease the actor toward nav point 8
            val walkTo = getNav().getPoint(8).getPosition()
            val currentRoot = getActor()

            // exp(-2·delta) is the share of the gap kept this frame. At delta 0.5 about 0.37 of
            // the distance remains, and two frames of 0.25 give the same result, so the ease does
            // not depend on frame rate.
            val exp = kotlin.math.exp(-delta * 2.0f)
            val posX = getActor().getWorldX()
            currentRoot.setWorldX(walkTo.values()[0] + exp * (posX - walkTo.values()[0]))

            val currentRoot2 = getActor()
            val posZ = getActor().getWorldZ()
            // The target Z is the nav point's second component minus 1, the same -1 as offsetZ in
            // TreeBehaviorSetup.
            val targetZ = walkTo.values()[1] - 1.0f
            currentRoot2.setWorldZ(targetZ + exp * (posZ - targetZ))

            // Scales every slot by 0.7 on each call, not per second: 10 becomes 7, then 4.9.
            val vector = getScriptCommands().getVector()
            getScriptCommands().setVector(
                Vector3(vector.values()[0] * 0.7f, vector.values()[1] * 0.7f, vector.values()[2] * 0.7f)
            )
            // The predicate passed to waitUntil also restarts the tree's idle loop when it returns
            // true.
            this@ShakeMega2Action.waitUntil(delta) {
                val shouldFinish = resumeIdleWhenDone()
                shouldFinish
            }

            // Runs after the move, so the overlay follows the character's new position, one unit
            // lower on Z.
            val shakeActor = getTreeShakeActor()
            shakeActor.setWorldX(getActor().getWorldX())
            shakeActor.setWorldY(getActor().getWorldY())
            shakeActor.setWorldZ(getActor().getWorldZ() - 1.0f)
        }

        /**
         * Returns true only when track 0 of the arena actor and track 0 of the tree rig are each
         * empty or complete. It then loops "idle" on the rig at the build time scale. If either
         * animation is still playing, it returns false and changes nothing.
         */
        private fun resumeIdleWhenDone(): Boolean {
            val trackEntries = getArenaActor().getTrackEntries()
            val currentEntry = trackEntries.get(0)
            val mainEntry = getTreeSpineRig().getState().getCurrent(0)
            if ((currentEntry == null || currentEntry.isComplete())
                && (mainEntry == null || mainEntry.isComplete())
            ) {
                val idleEntry = getTreeSpineRig().setAnimation(0, "idle", true, false)
                idleEntry.setTimeScale(BuildConfig.instance.timeScale())
                return true
            }
            return false
        }
        private fun playTreeShake2Sound(state2: SpineAnimationState, index: Int, entry: SpineTrackEntry, eventName: String) {
            // Acts only on listener calls whose second argument is 5 and whose event name is
            // "snd", and it creates a new clip on each such call.
            if (index == 5 && eventName == "snd") {
                val soundFile = "treeshake2.ogg"
                val clip = getArena().createSound(soundFile)
                getArena().playClip(clip)
            }
        }

        /**
         * Uses the same gate for the tree rig's listener, with "kick2.ogg".
         */
        private fun playKick2Sound(state2: SpineAnimationState, index: Int, entry: SpineTrackEntry, eventName: String) {
            if (index == 5 && eventName == "snd") {
                val soundFile = "kick2.ogg"
                val clip = getArena().createSound(soundFile)
                getArena().playClip(clip)
            }
        }
    }



    /**
     * The index chooses the body animation and its sound. Below 3, it also chooses the tree rig
     * and overlay animations.
     */
    inner class TreeShakeAction(index: Int) : Action() {
        private val index = index
        /**
         * The index goes into the name, so TreeShakeAction(5) is named "action(5)".
         */
        override val actionName = "action($index)"
        override val name: String
            get() = actionName

        override fun start() {
            val vector = getScriptCommands().getVector()
            val vec2 = Vector2(0.0f)
            vector.values()[0] = vec2.values()[0]
            vector.values()[2] = vec2.values()[1]

            val animationName = pickShakeAnimationName(index)
            val options = AnimationOptions(
                name = animationName,
                loop = false,
                mixDuration = 0.1f
            )
            var trackEntry = getAnimationState().setAnimation(0, options)

            // Index 0 gets the kick sound, 1 the shake sound, and 2 and 3 the mega sound; indices
            // 4 to 7 get no listener.
            when (index) {
                0 -> {
                    if (trackEntry != null) {
                        trackEntry.setListener { state2, index2, trackEntry2, text ->
                            this@TreeShakeAction.playKickSound(state2, index2, trackEntry2, text)
                        }
                    }
                }
                1 -> {
                    if (trackEntry != null) {
                        trackEntry.setListener { state2, index2, trackEntry2, text ->
                            this@TreeShakeAction.playTreeShakeSound(state2, index2, trackEntry2, text)
                        }
                    }
                }
                2, 3 -> {
                    if (trackEntry != null) {
                        trackEntry.setListener { state2, index2, trackEntry2, text ->
                            this@TreeShakeAction.playTreeShake2Sound(state2, index2, trackEntry2, text)
                        }
                    }
                }
            }

            // From index 3 up, only the body animation plays. For example, TreeShakeAction(5)
            // plays "reaction/look_in_the_sky" and leaves the tree rig and overlay as they were.
            if (index >= 3) {
                return
            }
            val animationName3 = pickIdleAnimationName(index)

            val spineObject = getTreeSpineRig()
            // trackEntry now holds the tree rig's entry; the body entry's listener is already
            // attached.
            trackEntry = spineObject.setAnimation(0, animationName3, false, false)

            trackEntry.setTimeScale(BuildConfig.instance.timeScale())
            trackEntry.setListener { state2, index2, trackEntry2, text ->
                this@TreeShakeAction.playKick2Sound(state2, index2, trackEntry2, text)
            }

            val animationName2 = pickOverlayAnimationName(index)

            // Index 0 or 1 outside winter, or index 2 outside autumn and winter, stops here with
            // no overlay.
            if (animationName2 == null) {
                return
            }

            getTreeShakeActor().setVisible(true)
            getTreeShakeActor().setScale(getActor().getScale())

            getTreeShakeActor().setAnimation(0, animationName2, false, false)
        }

        override fun update(delta: Float) {
            // Ease the actor toward nav point 8
            val offset = getNav().getPoint(8).getPosition()
            val actor = getActor()
            // Same ease as in ShakeMega2Action: each frame keeps exp(-2·delta) of the gap to nav
            // point 8.
            val expDecay = kotlin.math.exp(-delta * 2.0f)

            val posX = getActor().getWorldX()
            actor.setWorldX(offset.values()[0] + expDecay * (posX - offset.values()[0]))

            val actor2 = getActor()
            val posZ = getActor().getWorldZ()
            val targetZ = offset.values()[1] - 1.0f
            actor2.setWorldZ(targetZ + expDecay * (posZ - targetZ))

            val scriptCommands = getScriptCommands()
            val vector = scriptCommands.getVector()
            val dampedX = vector.values()[0] * 0.7f
            val dampedY = vector.values()[1] * 0.7f
            val dampedZ = vector.values()[2] * 0.7f
            scriptCommands.setVector(Vector3(dampedX, dampedY, dampedZ))

            // When this first holds, the tree returns to its idle loop.
            waitUntil(delta) { resumeIdleWhenDone() }

            getTreeShakeActor().setWorldX(getActor().getWorldX())
            getTreeShakeActor().setWorldY(getActor().getWorldY())
            getTreeShakeActor().setWorldZ(getActor().getWorldZ() - 1f)
        }

        /**
         * Same rule as in ShakeMega2Action: both track 0 entries must be empty or complete before
         * "idle" loops on the rig and true is returned.
         */
        private fun resumeIdleWhenDone(): Boolean {
            val trackEntries = getArenaActor().getTrackEntries()
            val currentEntry = trackEntries.get(0)
            val mainEntry = getTreeSpineRig().getState().getCurrent(0)

            if ((currentEntry == null || currentEntry.isComplete())
                && (mainEntry == null || mainEntry.isComplete())
            ) {
                val idleEntry = getTreeSpineRig().setAnimation(0, "idle", true, false)
                idleEntry.setTimeScale(BuildConfig.instance.timeScale())
                return true
            }
            return false
        }

        /**
         * All four sound methods below use the same gate, second argument 5 and event "snd"; only
         * the clip name differs.
         */
        private fun playKickSound(state2: SpineAnimationState, index: Int, entry: SpineTrackEntry, eventName: String) {
            if (index == 5 && eventName == "snd") {
                val soundName = "kick.ogg"
                val clip = getArena().createSound(soundName)
                getArena().playClip(clip)
            }
        }

        private fun playTreeShakeSound(state2: SpineAnimationState, index: Int, entry: SpineTrackEntry, eventName: String) {
            if (index == 5 && eventName == "snd") {
                val soundName = "treeshake.ogg"
                val clip = getArena().createSound(soundName)
                getArena().playClip(clip)
            }
        }

        private fun playTreeShake2Sound(state2: SpineAnimationState, index: Int, entry: SpineTrackEntry, eventName: String) {
            if (index == 5 && eventName == "snd") {
                val soundName = "treeshake2.ogg"
                val clip = getArena().createSound(soundName)
                getArena().playClip(clip)
            }
        }

        private fun playKick2Sound(state2: SpineAnimationState, index: Int, entry: SpineTrackEntry, eventName: String) {
            if (index == 5 && eventName == "snd") {
                val soundName = "kick2.ogg"
                val clip = getArena().createSound(soundName)
                getArena().playClip(clip)
            }
        }
    }

    /**
     * Sets node 8, flipped, Z offset -1 and direction2 1, matching the nav point and Z offset that
     * the actions ease toward.
     */
    private inner class TreeBehaviorSetup : ArenaTarget() {
        init {
            nodeId = 8
            isFlipped = true
            offsetZ = -1f
            direction2 = 1
        }

        /**
         * The script for this target is the enclosing scene itself.
         */
        override protected fun createScript(): ActionEvent {
            return this@GrandpaAppleTree
        }
    }

    companion object
}
