package app.grandpa

import action.Action
import app.command.FinishCommand
import arena.AnimationTrackController
import arena.ArenaScript
import app.command.DelayAction
import geom.Vector2
import arena.BaseArena
import landscape.LandscapeView
import rs.lib.mp.spine.SpineObject
import character.HeadController
import util.Helpers
import app.person.HomeActor
import app.person.PersonActor
import arena.ArenaTarget
import arena.ArenaSoundPlayer
import sound.SoundClip
import arena.IdleAction
import village.VillageArena
import arena.EventBus
import action.PlayCommand

/**
 * The base of grandpa's scenes: an [ArenaScript] whose start hook is [onStart], whose think hook
 * is [onThinkStep] and whose cleanup hook is [onFinish], with the head controller that turns
 * grandpa's head on its own track while the body plays the scene.
 */
abstract class BaseScene(id: String) : ArenaScript(id) {
    companion object {
        /** The slots of grandpa's skeleton that scenes tint: his hat and its white band. */
        private val slotNames = arrayOf("hat", "hat_1", "wite")

        /**
         * This returns the shared array itself, so a caller that changes it changes it for every
         * scene.
         */
        fun getSlotNames(): Array<String> = slotNames
    }

    /**
     * Built on first use, which may be the first tick or doFinish.
     */
    private val head: HeadController by lazy { HeadController(this) }

    /** Cleanup when the scene finishes, before the script lets go of the actor. */
    protected open fun onFinish() {
        // The cleanup hooks run in this fixed order, so an override that skips super skips all of
        // them.
        release()
        onResume()
        onExit()
        onLeave()
        onReset()
        resetState()
    }

    /** Adds the scene's event listeners; called as the scene starts. */
    open fun subscribe() {
        registerEvents()
    }

    /** Removes the scene's event listeners; called as the scene finishes. */
    open fun unsubscribe() {
        unregisterEvents()
    }

    // The scenes name their hooks in several ways; each name below is called from the ArenaScript
    // hook it stands for, in the order given: first the set-up hooks, then the sequence hooks.

    /** The scene starts: the set-up hooks, then the sequence hooks. */
    override fun onStart() {
        // The set-up hooks run first and the sequence hooks last, so the sequence hooks can rely
        // on whatever set-up loaded or placed. The outfit goes on before everything else.
        applyOutfit()
        onInit()
        onEnter()
        setupBucket()
        loadResources()
        loadSounds()
        onSetup()
        startScene()
        startWorkout()
        onScriptStart()
        playSequence()
        startSequence()
    }

    /** Dresses grandpa for the scene; he keeps his clothes by default. */
    open fun applyOutfit() {}

    open fun onInit() {}
    open fun onEnter() {}
    open fun setupBucket() {}
    open fun loadResources() {}
    open fun loadSounds() {}
    open fun onSetup() {}
    open fun startScene() {}
    open fun startWorkout() {}
    open fun onScriptStart() {}
    open fun playSequence() {}
    open fun startSequence() {}

    /** The scene thinks (its queue ran dry): each think hook in turn. */
    override fun onThinkStep() {
        // The think hooks run in this order on every think step. Hooks that queue commands
        // (chooseNextAction, addNextActions) see the state updateState left.
        buildScene()
        updateState()
        chooseNextAction()
        updateBehavior()
        addNextActions()
        onTick()
    }

    open fun buildScene() {}
    open fun updateState() {}
    open fun chooseNextAction() {}
    open fun updateBehavior() {}
    open fun addNextActions() {}
    open fun onTick() {}

    /** Called every frame the scene runs, with the frame's milliseconds. */
    open fun updateFrame(delta: Long) {}

    open fun release() {}
    open fun onResume() {}
    open fun onExit() {}
    open fun onLeave() {}
    open fun onReset() {}
    open fun resetState() {}
    open fun registerEvents() {}
    open fun unregisterEvents() {}

    /** Called after each command is done, before the scene thinks again. */
    open fun resetVisuals(c: Action) {}
    open fun clearAttachments(v: Action) {}

    /** The place the scene plays at, under each of the scenes' names for it. */
    override fun getTarget(): ArenaTarget? =
        getBehavior() ?: getHud() ?: getStateMachine() ?: getArenaTarget() ?: super.getTarget()

    open fun getBehavior(): ArenaTarget? = null

    open fun getHud(): ArenaTarget? = null
    open fun getStateMachine(): ArenaTarget? = null
    open fun getArenaTarget(): ArenaTarget? = null

    /** The mix time between clips, under each of the scenes' names for it. */
    override fun getTransitionDelay(cur: String, next: String): Float = getTransitionTime(cur, next)

    /**
     * One chain: overriding any link replaces every link after it, and the last link falls through
     * to the base delay.
     */
    open fun getTransitionTime(cur: String, next: String): Float = getTransitionDuration(cur, next)
    open fun getTransitionDuration(cur: String, next: String): Float = getBlendTime(cur, next)
    open fun getBlendTime(cur: String, next: String): Float = getMixDuration(cur, next)
    open fun getMixDuration(cur: String, next: String): Float = super.getTransitionDelay(cur, next)

    override fun getSpeedForAnim(trackIndex: Int, name: String): Float = getAnimSpeed(trackIndex, name)

    open fun getAnimSpeed(trackIndex: Int, name: String): Float = super.getSpeedForAnim(trackIndex, name)

    /** Whether the scene can run now (season, weather ...); each of the scenes' checks must agree. */
    fun canRun(): Boolean =
        isAvailable && isWinterScene() && isNotWinter() && isWinter && isSeasonalAllowed() && isIdleAllowed()

    open val isAvailable: Boolean
        get() = true

    open fun isWinterScene(): Boolean = true
    open fun isNotWinter(): Boolean = true

    open val isWinter: Boolean
        get() = true

    open fun isSeasonalAllowed(): Boolean = true
    open fun isIdleAllowed(): Boolean = true

    override fun doStart() {
        // The listeners go in before the base start runs, so they are already there for whatever
        // it sets off.
        subscribe()
        super.doStart()
    }

    override fun doFinish() {
        // Listeners come off before cleanup, and the base finish runs last, so the actor is still
        // held while the hooks, skin and head are reset.
        unsubscribe()
        onFinish()
        // Only a non-null skin set through Outfit.setClothes raises the flag, so a scene that
        // never dressed grandpa leaves his skin alone.
        if (outfitApplied) grandpa.currentSkin = null
        head.setMode(HeadController.Mode.NONE)
        super.doFinish()
    }

    override fun doTick(dt: Long) {
        // This runs before the base tick.
        thinkAgainIfEmptied()
        super.doTick(dt)
        // isRunning is read after the base tick because that tick may have finished the scene. dt
        // arrives in milliseconds, and the head takes seconds: 16 ms gives 0.016.
        if (isRunning) head.update(dt / 1000f)
        if (isRunning) updateFrame(dt)
    }

    /**
     * When the last queued command is done the scene thinks again ([onThinkStep] through an
     * [IdleAction]), so each think step can queue the next part of the scene.
     */
    override fun onCommandDone(v: Action) {
        // The scene's own visual cleanup runs before the base handles the finished command.
        resetVisuals(v)
        clearAttachments(v)
        super.onCommandDone(v)
        // A finished IdleAction never restarts thinking, so a think step that queues nothing does
        // not start itself over again.
        if (isRunning && v !is IdleAction && commandQueue.isEmpty) beginScript()
    }

    /** Ends the running command, after [onComplete], once grandpa's clip on [track] has completed. */
    fun updateTrack(track: Int, dt: Float, onComplete: () -> Unit = {}) {
        val entry = grandpa.trackEntries[track]
        val current = commandQueue.current
        // A track with no entry counts as finished. A command that is already finished is left
        // alone, so onComplete runs at most once per command.
        if ((entry == null || entry.isComplete) && current != null && !current.isFinished) {
            onComplete()
            current.complete()
        }
    }

    fun updateCurrentAction(dt: Float) {
        updateTrack(0, dt)
    }

    val villageArena: VillageArena
        get() = arenaActor.arena as VillageArena

    fun addCommand(cmd: Action) {
        add(cmd)
    }

    fun createFinishCommand(): Action = FinishCommand()

    /** Grandpa goes into the house through the door and stays inside, which ends the scene. */
    fun createExitAction(): Action = grandpa.createTask().apply { setStop(true) }

    /** Grandpa comes out of the house: shown at the door (node 2), his exit clip plays with the door's. */
    fun createHomeOutAction(): Action = GrandpaActor.HomeOutTask(grandpaActor)

    /** Grandpa stands still: his idle clip plays and the command ends. */
    class StandAction : Action() {
        override fun start() {
            // The idle clip loops on track 0, and the command completes at once without waiting
            // for it.
            script.getScriptHelper().play(0, "walk/0", true)
            complete()
        }
    }

    /**
     * Renamed on the JVM, like the getter of trackController, so the two never share the signature
     * getTrackController().
     */
    @JvmName("trackControllerOf")
    fun getTrackController(): AnimationTrackController = getScriptHelper()

    fun getHeadController(): HeadController = head

    /** Stops the body clip now playing on track 0, so the next one starts from no mix. */
    fun stopAnimation() {
        getScriptHelper().stop(0)
    }

    /** The person whose scene this is: grandpa, or grandma in the scenes she shares (coffee, the test walk). */
    val grandpa: PersonActor
        get() = actor as PersonActor

    val ownActor: GrandpaActor
        get() = grandpaActor

    val grandpaActor: GrandpaActor
        get() = actor as GrandpaActor

    val spineActor: PersonActor
        get() = grandpa

    /**
     * Without the rename this getter would compile to getEventBus(), the very method it calls. The
     * getters renamed below have the same reason.
     */
    @get:JvmName("eventBusProperty")
    val eventBus: EventBus
        get() = getEventBus()

    @get:JvmName("elapsedSecondsProperty")
    val elapsedSeconds: Float
        get() = getElapsedSeconds()

    /** Grandpa, under the names the scenes give him where they place, turn or light him. */
    val arenaContext: PersonActor
        get() = grandpa

    val container: GrandpaActor
        get() = grandpaActor

    val targetActor: GrandpaActor
        get() = grandpaActor

    /**
     * Left as getTarget(), this getter would collide with the getTarget() override above.
     */
    @get:JvmName("targetProperty")
    val target: GrandpaActor
        get() = grandpaActor

    /** Grandpa's skeleton, where the scenes set attachments and colours. */
    val visuals: SpineObject
        get() = spineObject

    /** The arena, where the scenes load sounds. */
    val context: BaseArena
        get() = arenaActor.arena

    @get:JvmName("landscapeViewProperty")
    val landscapeView: LandscapeView
        get() = getLandscapeView()

    @get:JvmName("musicPathProperty")
    val musicPath: String
        get() = getMusicPath()

    /** Grandpa's sounds, played at his place. */
    @get:JvmName("sceneSoundPlayer")
    val soundPlayer: ArenaSoundPlayer
        get() = arenaActor.soundPlayer

    /** Height of the surface grandpa stands on in the scene: the ground, or the water he swims in. */
    open val surfaceY: Float
        get() = 0f

    /** The water's surface is level with the ground. */
    val water: Float
        get() = 0f

    /**
     * A new ScenePhase on every read. GrandpaWorld, Stage, Outfit and the other wrappers here are
     * likewise built afresh on each access.
     */
    val phase: ScenePhase
        get() = ScenePhase(getLandscape().context)

    fun getInertia(): Inertia = Inertia(getCommandFactory())

    val village: VillageArena
        get() = villageArena

    val navGraph: nav.NavGraph
        get() = nav

    val navState: arena.ArenaActor
        get() = arenaActor

    fun getAudioManager(): BaseArena = arenaActor.arena

    @get:JvmName("rngProperty")
    val rng: kotlin.random.Random
        get() = getRandom()

    /**
     * The rng getter is renamed because this function already takes the name getRng().
     */
    fun getRng(): kotlin.random.Random = getRandom()

    fun getLandscapeContext(): landscape.LandscapeContext = getLandscape().context

    fun getScriptCommands(): action.ScriptCommands = getCommandFactory()

    fun getAnimationState(): AnimationTrackController = getScriptHelper()

    /**
     * Renamed so it does not collide with the getter of nav.
     */
    @JvmName("navGraph")
    fun getNav(): nav.NavGraph = nav

    val trackPlayer: AnimationTrackController
        get() = getScriptHelper()

    val soundPool: ArenaSoundPlayer
        get() = arenaActor.soundPlayer

    var directionMode: Int
        get() = direction3
        set(value) {
            direction3 = value
        }

    val character: GrandpaActor
        get() = grandpaActor

    val currentPosition: Vector2
        get() = getWorldPosition()

    /** The village and its parts, as grandpa's scenes reach them. */
    @get:JvmName("sceneWorld")
    val landscape: GrandpaWorld
        get() = GrandpaWorld(villageArena)

    /** The arena, with its levels. */
    fun arena(): ArenaWorld = ArenaWorld(arenaActor.arena)

    class ArenaWorld(private val arena: BaseArena) {
        val levels: arena.LevelList
            get() = arena.landscapeModel
    }

    fun movement(): Movement = Movement(getCommandFactory())

    fun directionIndex(): Int = direction3

    fun soundPlayer(): ArenaSoundPlayer = arenaActor.soundPlayer

    fun season(): String = getSeason()

    fun random(): kotlin.random.Random = getRandom()

    fun animationState(): rs.lib.mp.spine.SpineAnimationState = spineObject.state

    fun music(): audio.MusicSystem = getLandscape().context.music

    /** The landscape's sounds; muted while they are switched off or turned down to nothing. */
    fun ambientSound(): AmbientSound = AmbientSound(getAudio())

    class AmbientSound(private val audio: audio.AudioSystem) {
        // Muted when sound is switched off or the volume is at or below 0.
        fun isMuted(): Boolean = !audio.isEnabled || audio.volume <= 0f
    }

    /** How far grandpa is pushed sideways by the clip now playing; none by default. */
    open fun getTrackOffset(): Float = 0f

    fun waitFor(ms: Long) {
        add(app.command.WaitAction(ms))
    }

    fun addScript(cmd: Action) {
        add(cmd)
    }

    fun addScript(script: ArenaScript) {
        add(script)
    }

    val actorNode: GrandpaActor
        get() = grandpaActor

    val navigation: nav.NavGraph
        get() = nav

    /** The scene ends once the commands queued so far are done. */
    fun onFinished() {
        add(createFinishCommand())
    }

    /** The depth the scene is drawn at: grandpa's. */
    open fun getDepth(): Float = baseDepth

    val baseDepth: Float
        get() = actor.worldZ

    fun setDirection(value: Int) {
        direction3 = value
    }

    /** Turns grandpa to face forward. */
    fun resetDirection() {
        direction3 = geom.Direction.FORWARD
    }

    /** The nav graph, where the scenes look up their nodes. */
    val skeleton: nav.NavGraph
        get() = nav

    /** How far grandpa's work has come, as his mood shows it. */
    val progress: WorkProgress
        get() = WorkProgress(grandpaActor.mood)

    /** The yard's state as the scenes ask about it. */
    val environment: Environment
        get() = Environment(villageArena)

    /** The track controller the scene plays grandpa's clips with. */
    open fun getAnimation(): AnimationTrackController = super.getScriptHelper()

    /**
     * Every track controller accessor here goes through getAnimation. An override of getAnimation
     * must not call getScriptHelper, or the two call each other without end.
     */
    override fun getScriptHelper(): AnimationTrackController = getAnimation()

    /** Grandpa, as the scenes name him where they read his walk and tracks. */
    val animator: GrandpaActor
        get() = grandpaActor

    val spineDriver: AnimationTrackController
        get() = getScriptHelper()

    /** The scene waits [seconds] before the commands queued after this. */
    fun setDelay(seconds: Float) {
        // Zero or negative seconds queue nothing. 1.5 s queues a 1500 ms wait; the milliseconds
        // are truncated, so 0.0005 s still queues a 0 ms wait.
        if (seconds > 0f) add(app.command.WaitAction((seconds * 1000f).toLong()))
    }

    /** Puts grandpa on nav node [node] at once. */
    fun setupPosition(node: Int) {
        setPositionToNode(node)
    }

    /** The arena's pig runs by beside grandpa. */
    fun spawnPigRun() {
        val pig = villageArena.pig
        // The pig is placed only once it has loaded, so it takes grandpa's x and z as they are
        // then (one unit behind in z), not as they are at this call.
        pig.loadAsync {
            pig.worldX = actor.worldX
            pig.worldZ = actor.worldZ + 1f
            pig.isVisible = true
            pig.spineObject.setAnimation(0, "run", true)
        }
    }

    /** The arena's pig. */
    val pigActor: pig.PigActor
        get() = villageArena.pig

    /** Grandpa switches to running. */
    fun setupActorForRun() {
        startRunning()
    }

    @get:JvmName("elapsedTimeProperty")
    val elapsedTime: Long
        get() = getElapsedTime()

    /** The scene's stage: the arena's display container and its spots. */
    val stage: Stage
        get() = Stage(villageArena)

    /** Grandpa's clothes for the scene: put on with setClothes, taken off again when the scene ends. */
    val outfit: Outfit
        get() = Outfit()

    private var outfitApplied = false

    inner class Outfit {
        fun setClothes(skin: String?) {
            grandpa.currentSkin = skin
            // Setting null after a skin clears the flag, so doFinish then leaves the skin as it
            // is.
            outfitApplied = skin != null
        }

        /** What he wears in warm weather. */
        fun defaultClothes(): String = grandpaActor.getNakedFlowersVariant()
    }

    /** What the weather calls for: no shirt when warm, a winter hat in winter, else a headband. */
    val outfitConfig: wardrobe.OutfitConfig
        get() = wardrobe.OutfitConfig(
            when {
                // Warm weather wins over winter: a warm winter day still gets no shirt.
                getLandscape().context.weather.isWarm() -> wardrobe.OutfitConfig.OutfitType.NAKED
                getSeason() == "winter" -> wardrobe.OutfitConfig.OutfitType.WINTER_HAT
                else -> wardrobe.OutfitConfig.OutfitType.HEADBAND
            }
        )

    /** Ends the scene once the commands queued so far are done. */
    fun finishScript() {
        add(createFinishCommand())
    }

    /** The clip grandpa walks off through after [walkAnim]; empty for none. */
    open fun resolveWalkAnim(walkAnim: String, isZoomed: Boolean): String = resolveRotationAnimation(walkAnim, isZoomed)

    /**
     * The empty string stands for no turn; getWalkAnim maps it to null.
     */
    open fun resolveRotationAnimation(walkAnim: String, isCamera: Boolean): String = ""

    /** The village's yard (its door and chickens). */
    fun getYard(): VillageArena = villageArena

    /** Grandpa's body, which the scenes dress. */
    fun getBody(): GrandpaActor = grandpaActor

    fun prepareWalk() {
        startWalking()
    }

    fun finishOnTrackEnd(track: Int, dt: Float) {
        updateTrack(track, dt)
    }

    /** Takes the light and tint a scene put on grandpa off again. */
    fun resetColorTransform() {
        spineObject.setColorTransform(null)
    }

    /** Ends the running command once the clip on [track] has played. */
    fun advance(track: Int, dt: Float) {
        updateTrack(track, dt)
    }

    val zTree: nav.NavGraph
        get() = nav

    /** Grandpa's level of the yard (him and his snowman). */
    val level: Level
        get() = Level(grandpaActor)

    class Level(val grandpa: GrandpaActor)

    /** Whether the scene hides what grandpa built when it is reset. */
    var hideOnReset = false

    /** Grandpa stops and stands. */
    fun startIdle() {
        add(StandAction())
    }

    /** The landscape's sound, muted or not. */
    val input: AmbientSound
        get() = ambientSound()

    fun addActionListener(callback: (Action) -> Unit) {
        addCallback(callback)
    }

    /** Grandpa turns and goes into the house, which ends the scene. */
    fun createPivotAction(): Action = createExitAction()

    /** Where the landscape keeps what grandpa did (the time his snowman was built ...). */
    val gameHost: GameHost
        get() = GameHost(grandpaActor)

    class GameHost(private val grandpa: GrandpaActor) {
        val saveData: yo.lib.mp.model.landscape.LandscapeInfo
            get() = grandpa.landscapeInfo
    }

    /** The pose grandpa's clip is placed with: the script's move vector. */
    val poseState: PoseState
        get() = PoseState(getCommandFactory())

    class PoseState(private val commands: action.ScriptCommands) {
        val buffer: math.Vector3
            get() = commands.getVector()
    }

    /** The speed the scene's clips play at. */
    val gameContext: GameContext
        get() = GameContext(getSpeedFactor())

    class GameContext(val timeScale: Float)

    /** Grandpa, whose scale and direction props copy. */
    val info: GrandpaActor
        get() = grandpaActor

    fun scheduleAfter(track: Int, dt: Float, onComplete: () -> Unit) {
        updateTrack(track, dt, onComplete)
    }

    /** Whether the scene starts at its place at once (flag [flag]). */
    fun isBusy(flag: Int): Boolean = hasFlag(flag)

    /** Puts grandpa at nav node [node], [offset] away from it. */
    fun spawnAtOffset(node: Int, offset: Vector2) {
        spawnWithOffset(node, offset)
    }

    val arenaSounds: ArenaSoundPlayer
        get() = arenaActor.soundPlayer

    /** The time scale the door's clips play at, with grandpa's. */
    val delay: Float
        get() = getSpeedFactor()

    /** Puts grandpa at nav node [node], offset by ([dx], [dz]). */
    fun spawnAt(node: Int, dx: Float, dz: Float) {
        spawn(node, dx, dz)
    }

    /** Makes grandpa face left or right (he may face the viewer after a scene). */
    fun ensureFacing() {
        // Direction 1 or 2 is kept as it is; any other value becomes 2, facing right.
        if (direction3 != 1 && direction3 != 2) direction3 = 2
    }

    /** Whether grandpa is held busy. */
    val state: app.person.PersonActor.BusyFlag
        get() = grandpa.busyEvent

    /** The season the scene plays in. */
    val feature: String
        get() = getSeason()

    @get:JvmName("arenaProperty")
    val arena: BaseArena
        get() = arenaActor.arena

    /** The props grandpa handles in the scene. */
    val sceneObjects: GrandpaActor
        get() = grandpaActor

    /** The way grandpa faces (1 left, 2 right). */
    @set:JvmName("setDirectionProperty")
    var direction: Int
        get() = direction3
        set(value) {
            direction3 = value
        }

    fun createFinishAction(): Action = createFinishCommand()

    /** Whether the scene starts from its place at once (flag [flag]), skipping the walk and set-up. */
    fun isTurnAnimationReady(flag: Int): Boolean = hasFlag(flag)

    fun addDelay(seconds: Int) {
        add(DelayAction(seconds))
    }

    /** Puts grandpa at [pos] at once. */
    fun placeAt(pos: Vector2) {
        spawnAtPosition(pos)
    }

    /** Puts grandpa at the scene's place at once, when it has one. */
    fun placeAt() {
        getTarget()?.applyTo(arenaActor)
    }

    fun delayCallback(track: Int, dt: Float, onComplete: () -> Unit) {
        updateTrack(track, dt, onComplete)
    }

    /** Puts grandpa on nav node [node] at once. */
    fun moveAndFace(node: Int) {
        spawn(node)
    }

    /** Runs [callback] when the commands queued so far are done. */
    fun subscribeAction(callback: (Action) -> Unit) {
        addCallback(callback)
    }

    /** 2: grandpa's head turns about while he sits at his task; any other mode keeps it still. */
    fun setMode(mode: Int) {
        // Only mode 2 turns the head; every other value stops it.
        head.setMode(if (mode == 2) HeadController.Mode.RANDOM_FORWARD else HeadController.Mode.NONE)
    }

    val arenaSoundPlayer: ArenaSoundPlayer
        get() = arenaActor.soundPlayer

    /** The arena's sound clip [path] ("village/float.ogg"). */
    fun loadSound(path: String): SoundClip = arenaActor.arena.soundManager.getSound(path)

    @get:JvmName("trackControllerValue")
    val trackController: AnimationTrackController
        get() = getScriptHelper()

    /** Called before the scene is started again by grandpa's wander. */
    open fun prepare() {}

    fun addAction(cmd: Action) {
        add(cmd)
    }

    fun enqueue(cmd: Action) {
        add(cmd)
    }

    fun runAction(cmd: Action) {
        add(cmd)
    }

    fun addAnimation(name: String) {
        add(PlayCommand(name))
    }

    fun playAnimation(name: String) {
        add(PlayCommand(name))
    }

    fun play(name: String) {
        add(PlayCommand(name))
    }

    fun queueAnimation(name: String) {
        add(PlayCommand(name))
    }

    fun callback(callback: (Action) -> Unit) {
        addCallback(callback)
    }

    fun onAction(callback: (Action) -> Unit) {
        addCallback(callback)
    }

    /** Cancels the command now running, so the queue moves on to the next. */
    fun cancelCommand() {
        // Does nothing when no command is running.
        commandQueue.current?.cancel()
    }

    fun insertCommand(cmd: Action) {
        // This goes through the queue's push, not add like the other enqueue helpers.
        getCommandQueue().push(cmd)
    }

    /**
     * The clip grandpa turns through when he walks off after the scene's clip [walkAnim] (played
     * forward when [forward]); null for none.
     */
    open fun getWalkAnim(walkAnim: String, forward: Boolean): String? = resolveWalkAnim(walkAnim, forward).ifEmpty { null }

    override fun resolveAnimations(cur: String, next: String): Array<String>? {
        // Only a switch to a walk or rotation clip gets a turn put in front of it. A turn that
        // equals next is dropped so the clip is not played twice, and the base resolution is used
        // then.
        if (next.startsWith("walk") || next.startsWith("rotation/")) {
            val turn = getWalkAnim(cur, true)
            if (turn != null && turn != next) return arrayOf(turn)
        }
        return super.resolveAnimations(cur, next)
    }

    /** Whether the actor's own base animation [baseAnim] (walk, idle) may replace what the scene plays. */
    open fun allowsBaseAnim(baseAnim: String): Boolean =
        isBaseAnimHandled(baseAnim) && acceptsBaseAnimation(baseAnim) && isSkippableAnim(baseAnim)

    open fun isBaseAnimHandled(baseAnim: String): Boolean = true
    open fun acceptsBaseAnimation(baseAnim: String): Boolean = true
    open fun isSkippableAnim(baseAnim: String): Boolean = true

    /** Seconds the head rests after [headAnim] before the next head turn. */
    open fun getHeadAnimationDelay(headAnim: String): Float {
        // A fresh value between 2 and 5 seconds on each call, the same range for every head clip.
        return Helpers.randomFloat(2f, 5f)
    }
}
