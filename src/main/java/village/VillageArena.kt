/*
 * Hosts the village's actors and parts and drives their lives over the arena lifecycle. doInit
 * registers the parts. doAfterAttach wires the landscape, weather and tap listeners, then creates
 * every actor and starts their lives. doAppear resets and restarts the actors after a long
 * absence, and doDetach cancels running scripts, disposes the actors and clears the prop slots
 * that CharacterFactory fills. The actors list is what resets and disposals walk, and
 * registerActor adds props to it. doSpecialEvent maps event ids to single activities or two-actor
 * scenes; each scene starter waits for its actors' loads and skips while interactionController
 * holds a current interaction.
 */
package village

import yo.lib.mp.gl.landscape.actor.LandscapeActor
import animal.behavior.WalkThroughActivity
import animal.behavior.Pose
import app.feed.DogFeedScene
import app.feed.DogSausageActivity
import app.feed.CatPlayScene
import app.feed.PattyCakeScript
import app.feed.PhotoBehavior
import app.feed.PlayDogStickBehavior
import app.feed.SnowballThrowScene
import app.feed.SwingsScene
import app.feed.TwoActorScene
import app.grandma.GrandmaActor
import app.grandma.GrandmaSceneScript
import app.grandma.GrandmaYogaScene
import app.grandma.GrandmaBenchScript
import app.grandpa.GrandpaArtistScript
import app.grandpa.GrandpaWoodcutterScene
import app.grandpa.BenchActivity
import app.grandpa.GrandpaWell
import app.grandpa.GrandpaCoffeeScene
import app.grandpa.DuckActivity
import app.grandpa.FishingScene
import app.grandpa.GrandpaActor
import app.grandpa.GrandpaScript
import app.grandpa.GrandpaSwimScene
import app.grandpa.WinterFishingScene
import app.grandpa.KiteActivity
import app.grandpa.MushroomActivity
import app.grandpa.GrandpaPigPursuitScene
import app.grandpa.PullupsScene
import app.grandpa.GrandpaMowScene
import app.grandpa.SkatingActivity
import app.grandpa.GrandpaSkiScene
import app.grandpa.GrandpaPigSledding
import app.grandpa.GrandpaSnowmanScene
import app.grandpa.SpadeActivity
import app.grandpa.GrandpaSunbatheScene
import app.grandpa.GrandpaShamanScene
import app.grandpa.GrandpaAppleTree
import app.grandpa.GrandpaWalkAroundHouseScene
import app.grandpa.GrandpaWorkoutScene
import app.village.cow.CowActor
import app.village.cow.CowScript
import arena.ArenaActor
import arena.ArenaScript
import arena.BaseArena
import arena.SoundLoops
import bench.BenchController
import bird.BirdFlock
import bird.BirdScript
import bug.Bug
import bug.BugScript
import bug.BugSwarm
import chicken.ChickenFlock
import critter.Critter
import critter.CritterArea
import critter.CritterScript
import dog.DogActor
import dog.DogDigScript
import dog.DogScript
import dragon.DragonActor
import dragon.DragonScript
import dragonfly.Dragonfly
import dragonfly.DragonflyScript
import dragonfly.DragonflySwarm
import exercise.ExerciseArea
import garden.GardenPart
import geom.Point
import horse.Horse
import horse.HorseCartScript
import horse.HorseScript
import horse.HorseGrazeScript
import insect.Butterfly
import insect.ButterflyScript
import insect.InsectSwarm
import app.localtime.TimeUtils
import mouse.Mouse
import mouse.MouseArea
import mouse.MouseScript
import nav.NavGraph
import pig.PigActor
import rnd.RandomUtil
import rnd.WeightedChoice
import role.GoToXScript
import role.RoleScript
import rs.core.MpLogger
import rs.core.event.DeltaEvent
import rs.core.logInfo
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.lib.mp.gl.actor.ActorSetup
import rs.lib.mp.gl.actor.ArenaActorNode
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.pixi.Trace
import rs.lib.mp.spine.RsSpineManager
import rs.lib.mp.ui.Label
import scene.SceneScript
import spine.actor.SpineActor
import spot.VillageSpot
import spot.VillageSpots
import stork.StorkArea
import stork.StorkBabyScript
import stork.StorkMateScript
import stork.StorkScript
import tractor.TractorActor
import tractor.TractorScript
import ufo.UfoActor
import ufo.UfoAlienScript
import ufo.UfoFlightScript
import util.Debug
import geom.Direction
import util.Util
import village.cat.CatActor
import village.cat.CatInBootsScript
import village.cat.CatRoofLifeScene
import village.cat.CatWanderScript
import witch.WitchActor
import witch.WitchScript
import witch.YagaActor
import witch.YagaScript
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.model.landscape.LandscapeInfoDelta
import kotlin.math.min
import kotlin.random.Random

/**
 * Its content node is an ArenaActorNode. The lateinit actor fields point at live actors only
 * between createActors and the next disposeActors.
 */
class VillageArena : BaseArena() {
    /**
     * Function object that passes every pointer event on to the receiver's onContentMotion.
     */
    class ContainerMotionListener(private val receiver: VillageArena) : Function1<PointerEvent, Unit> {
        override fun invoke(event: PointerEvent) {
            receiver.onContentMotion(event)
        }
    }

    /**
     * Each load task is finished at once in onPoll when the named grandpa activity is already active,
     * so it never waits on an activity that is already running.
     */
    class ArenaLoadTaskOne(i: Int, private val arena: VillageArena, private val activity: String) : ActivityWaitTask() {
        init {
            // The constructor argument is passed straight to setPollInterval before anything else runs.
            setPollInterval(i)
        }

        /**
         * Returns while grandpa's activity of that name is active and finishes on the first poll
         * that finds it inactive. If the activity never ran, the very first poll finishes the
         * task.
         */
        override fun onPoll() {
            if (this.arena.grandpa.isActivityActive(this.activity)) return
            finish()
        }

        /**
         * Stopping the poll here keeps onPoll from running again after the task has finished.
         */
        override fun onFinish() {
            poll.stop()
        }
    }

    /**
     * Same rule as ArenaLoadTaskOne: it polls at the given interval and finishes once grandpa's
     * named activity is no longer active.
     */
    class ArenaLoadTaskThree(i: Int, private val arena: VillageArena, private val activity: String) : ActivityWaitTask() {
        init {
            setPollInterval(i)
        }

        override fun onPoll() {
            if (this.arena.grandpa.isActivityActive(this.activity)) return
            finish()
        }

        override fun onFinish() {
            poll.stop()
        }
    }

    /**
     * Same polling rule as ArenaLoadTaskOne, with its own poll interval and activity name.
     */
    class ArenaLoadTaskTwo(i: Int, private val arena: VillageArena, private val activity: String) : ActivityWaitTask() {
        init {
            setPollInterval(i)
        }

        override fun onPoll() {
            if (this.arena.grandpa.isActivityActive(this.activity)) return
            finish()
        }

        override fun onFinish() {
            poll.stop()
        }
    }

    /**
     * Function object that forwards the actors-frozen flag to the receiver's onFreezeChange.
     */
    class IgnoreActorsListener(private val receiver: VillageArena) : Function1<Boolean, Unit> {
        override fun invoke(value: Boolean) {
            receiver.onFreezeChange(value)
        }
    }

    /**
     * Forwards landscape context deltas to onLandscapeContextChange, which reacts only to changes
     * of everything or of the light.
     */
    class LandscapeContextChangeListener(private val receiver: VillageArena) : Function1<DeltaEvent, Unit> {
        override fun invoke(event: DeltaEvent) {
            receiver.onLandscapeContextChange(event)
        }
    }

    /**
     * Same forwarding as LandscapeContextChangeListener.
     */
    class LandscapeContextChangeHandler(private val receiver: VillageArena) : Function1<DeltaEvent, Unit> {
        override fun invoke(event: DeltaEvent) {
            receiver.onLandscapeContextChange(event)
        }
    }

    /**
     * Forwards weather change values to onWeatherChange, which ignores the value and reads the
     * current weather itself.
     */
    class WeatherChangeHandler(private val receiver: VillageArena) : Function1<Any?, Unit> {
        override fun invoke(value: Any?) {
            receiver.onWeatherChange(value)
        }
    }

    /**
     * Function object that forwards the frozen flag to the receiver's onFreezeChange.
     */
    class IgnoreActorsHandler(private val receiver: VillageArena) : Function1<Boolean, Unit> {
        override fun invoke(value: Boolean) {
            receiver.onFreezeChange(value)
        }
    }

    /**
     * Function object that forwards pointer events to the receiver's onContentMotion.
     */
    class ContainerMotionHandler(private val receiver: VillageArena) : Function1<PointerEvent, Unit> {
        override fun invoke(event: PointerEvent) {
            receiver.onContentMotion(event)
        }
    }

    companion object {
        /**
         * Held in the companion, so one value is shared by every VillageArena.
         */
        var enabled: Boolean = false

        // Idle time after which actors are reset when the arena appears again
        private val restartTimeoutMs: Long =
            if (MpLogger.rd)
                /**
                 * Debug builds (MpLogger.rd) wait 5000 ms; other builds wait 5 * 60 * 1000 =
                 * 300000 ms.
                 */
                5000L
            else
                (5 * 60L) * 1000L
    }

    /**
     * Assigned by createActors. Reading any of these lateinit fields before the first attach
     * throws UninitializedPropertyAccessException. After disposeActors they still point at the
     * disposed actors until createActors runs again.
     */
    lateinit var chickenFlock: ChickenFlock
    lateinit var benchController: BenchController
    lateinit var grandpa: GrandpaActor
    lateinit var grandma: GrandmaActor
    lateinit var dog: DogActor
    lateinit var cat: CatActor
    lateinit var horse: Horse
    lateinit var cow: CowActor
    lateinit var pig: PigActor
    lateinit var tractor: TractorActor
    lateinit var ufo: UfoActor
    lateinit var yaga: YagaActor
    lateinit var witch: WitchActor
    lateinit var dragon: DragonActor
    /**
     * Second cat, named "cat2" and marked with setSecond(true). startActorsLife does not start it;
     * startCatFight and shotTask load it on demand.
     */
    lateinit var cat2: CatActor

    /**
     * Optional extra actors; doDetach disposes each non-null one and sets its field to null.
     */
    var extraActor1: LandscapeActor? = null
    var extraActor2: LandscapeActor? = null
    var extraActor3: LandscapeActor? = null
    var extraActor4: LandscapeActor? = null
    var extraActor5: LandscapeActor? = null

    /** The debug overlay of the nav graph (shown while the landscape's "show_nav_graph" is set); it holds the village graph. */
    val navGraphDrawer = NavGraphDrawer(this)
    /**
     * Rebuilt on attach and on every landscape info change; paths and navGraph both read it.
     */
    private val navigation = VillageNavigation(this)
    /**
     * Property initializers run in declaration order, so navigation already exists when paths is
     * read here to build the spots.
     */
    override val spots: VillageSpots = VillageSpots(paths)
    /**
     * Same object as spots, exposed as the landscape model.
     */
    override val landscapeModel: VillageSpots
        get() = spots
    val house = VillageHouse(this)
    val scenario = VillageScenario()
    val exerciseArea = ExerciseArea()
    private val decorations = VillageDecorations()
    val extras = VillageExtras()
    val garden = GardenPart()

    /**
     * Every actor from createActors plus the props added by registerActor. resetActors and
     * disposeActors walk it, and disposeActors empties it.
     */
    private val actors = mutableListOf<LandscapeActor>()

    /**
     * Cancelled first in doDetach, before any script is cancelled or actor disposed.
     */
    val scheduler = VillageScheduler(this)
    val storkArea = StorkArea()
    val insectSwarm = InsectSwarm()
    private val dragonflySwarm = DragonflySwarm()
    private val bugSwarm = BugSwarm()
    private val birdFlock = BirdFlock()
    private val critterArea = CritterArea()
    private val mouseArea = MouseArea()

    val nightHours = listOf(24, 5, 0, 23, 1, 21, 22)

    /**
     * Debug readout of the world coordinates under the pointer. onContentMotion shows it, and it
     * is set to hide 5000 ms after showing.
     */
    private val infoLabel = Label("info")

    val effects = VillageEffects(this)

    /** Plays the season tracks and shots the landscape asks for. */
    val seasons = VillageSeasons(this)

    /** The milk bowl the cat drinks from and grandma fills. */
    val bowlController by lazy { BowlController(this) }
    /**
     * Holds the current two-actor scene; each scene starter returns without acting while
     * currentInteraction is not null.
     */
    val interactionController = InteractionController()
    /**
     * Lazy, so the factory is built on first use and then reused, keeping a single owner for the
     * prop slots below.
     */
    val characterFactory by lazy { CharacterFactory(this) }

    /** The house door. */
    val door = DoorActor()

    /** The props CharacterFactory makes once and keeps here, null until made. */
    var fountainActor: SpineActor? = null
    /**
     * rightActor holds the "sosiska" prop, leftActor "stick", gateActor "bucket" and bridgeActor
     * "water_pluh". doDetach nulls every slot, so the next attach creates fresh props.
     */
    var rightActor: SpineActor? = null
    var leftActor: SpineActor? = null
    var gateActor: SpineActor? = null
    var bridgeActor: SpineActor? = null

    /** The well and the apple tree (the tree's crown holds the cat), from the garden. */
    val well: SpineActor
        get() = garden.well
    val treeActor: SpineActor
        get() = garden.tree.spineActor
    val snowman: SpineActor
        get() = garden.snowman

    /** The small life (butterflies, a dragonfly, sparrows) a season's tableau starts. */
    val wildlife = critter.Wildlife(this)
    /**
     * Lazy wrapper over birdFlock, built on first access.
     */
    val flyingCreatures by lazy { FlyingCreatures(birdFlock) }
    /** The prop part (the wood log) that a season's tableau also places. */
    val propController = StumpPart()

    /** What a promo shot waits for before it poses its tableau: the actors' assets and the second cat's. It
     * starts on the next frame, once the shot has set its callback (loaded assets would finish it at once). */
    val shotTask: Task by lazy {
        CompositeTask().also { shot -> stage.threadController.post { shot.add(preload()); shot.addOrNot(cat2.load()); shot.start() } }
    }

    /**
     * Delegates to navigation on every read, so callers get whatever graph the last rebuild
     * produced.
     */
    override val paths: NavGraph
        get() = navigation.getPaths()

    /**
     * Same graph as paths.
     */
    override val navGraph: NavGraph
        get() = paths

    /**
     * Walks parent, its parent and so on, and returns the first VillageScene. first() throws
     * NoSuchElementException when no ancestor is one, so this needs the arena attached under a
     * VillageScene.
     */
    val villageLandscape: VillageScene
        get() = generateSequence(parent) { it.parent }.filterIsInstance<VillageScene>().first()

    /**
     * The cast holds because createContent builds an ArenaActorNode; content of any other type
     * would throw ClassCastException here.
     */
    override fun getContent(): ArenaActorNode = super.getContent() as ArenaActorNode

    override fun createContent(): DisplayObject {
        return ArenaActorNode().apply {
            name = "arena"
        }
    }

    /**
     * Runs before attach. It sets the timer from the play state, creates the spine manager for
     * this renderer, subscribes to the actors-frozen flag, turns on auto update and registers the
     * parts in the order listed.
     */
    override fun doInit() {
        name = "arena"
        timer.setRunning(isPlay())
        spineManager = RsSpineManager(renderer)
        // doDispose removes this same bound reference again, so the subscription lasts as long as
        // the arena.
        Debug.getActorsFrozen().add(::onFreezeChange)
        setAutoUpdate(true)
        addPart(scenario)
        addPart(exerciseArea)
        addPart(decorations)
        addPart(extras)
        addPart(garden)
        addPart(storkArea)
        addPart(insectSwarm)
        addPart(dragonflySwarm)
        addPart(bugSwarm)
        addPart(birdFlock)
        addPart(critterArea)
        addPart(mouseArea)
        addPart(door)
        addPart(propController)
    }

    /**
     * Actors are created only after the spots are attached to the scene, navigation is rebuilt and
     * benchController exists. Their lives start right after creation.
     */
    override fun doAfterAttach() {
        logInfo("[${renderer.name}] === VillageArena.doAfterAttach()")
        ActorSetup.attach(content)
        spots.attach(villageLandscape)
        navigation.rebuild()
        // Both listeners are removed again in doDetach with the same references.
        landscape.context.onChange.add(::onLandscapeContextChange)
        landscape.getView().getModel().getWeather().onChange.add(::onWeatherChange)
        benchController = BenchController(landscapeView)
        createActors()
        startActorsLife()
        // Taps go to the nearest interactive actor under them (the door, the horse ...).
        content.isInteractive = true
        content.onMotion.add(::onContentTap)
        navGraphDrawer.update()
        // Debug builds give the content a hit rectangle the size of the visible landscape and a
        // second motion listener that shows coordinates.
        if (MpLogger.rd) {
            infoLabel.isInteractive = false
            infoLabel.setHideDelayMs(5000L)
            infoLabel.hide()
            content.hitRect = Rectangle(0.0f, 0.0f, landscape.getVisibleWidth(), landscape.getVisibleHeight())
            content.isInteractive = true
            content.onMotion.add(::onContentMotion)
        }
        if (MpLogger.rd) {
            startDebug()
        }
        logInfo("[${renderer.name}] === ~VillageArena.doAfterAttach()")
    }

    /**
     * Reverses doAfterAttach: listeners are removed, running scripts cancelled, actors disposed
     * and prop slots cleared, and the sound loops are cancelled and released.
     */
    override fun doDetach() {
        logInfo("[${renderer.name}] === VillageArena.doDetach()")
        if (MpLogger.rd) {
            infoLabel.removeFromParent()
            content.onMotion.remove(::onContentMotion)
        }
        // The scheduler stops before any script is cancelled or any actor disposed.
        scheduler.cancel()
        content.onMotion.remove(::onContentTap)
        // Each extra actor is disposed if present, and its field is set to null.
        extraActor1?.dispose()
        extraActor1 = null
        extraActor2?.dispose()
        extraActor2 = null
        extraActor3?.dispose()
        extraActor3 = null
        extraActor4?.dispose()
        extraActor4 = null
        extraActor5?.dispose()
        extraActor5 = null
        // Every script ends while all actors still have their skeletons: an ending scene may touch another actor's.
        for (child in content.children.toList()) (child as? rs.lib.mp.gl.actor.Actor)?.script?.let { if (it.isRunning) it.cancel() }
        // disposeChildren runs first, and disposeActors then skips the actors it has already
        // disposed.
        content.disposeChildren()
        disposeActors()
        // Clearing the slots lets CharacterFactory build fresh props on the next attach instead of
        // returning disposed ones.
        fountainActor = null
        rightActor = null
        leftActor = null
        gateActor = null
        bridgeActor = null
        landscape.context.onChange.remove(::onLandscapeContextChange)
        landscape.getView().getModel().getWeather().onChange.remove(::onWeatherChange)
        // The loops are cancelled before the sound loops are released.
        soundLoops.cancelAll()
        soundLoops.release()
        logInfo("[${renderer.name}] === ~VillageArena.doDetach()")
    }

    /**
     * Acts only when a leave time is set and more than restartTimeoutMs has passed since then. For
     * example, in a release build, leaving at t and returning at t + 301000 ms resets and restarts
     * the actors, while returning at t + 200000 ms changes nothing.
     */
    override fun doAppear() {
        logInfo("VillageArena.doAppear()")
        if (!TimeUtils.isNaN(landscape.getLeaveTime()) &&
            Util.getTimeMs() - landscape.getLeaveTime() > restartTimeoutMs
        ) {
            // A running scenario is finished first, so the reset and restart begin with no
            // scenario running.
            if (scenario.isRunning()) {
                scenario.finish()
            }
            resetActors()
            startActorsLife()
        }
    }

    override fun doDisappear() {
        logInfo("VillageArena.doDisappear()")
    }

    override fun doDispose() {
        logInfo("[${renderer.name}] === VillageArena.doDispose()")
        // check throws IllegalStateException if isDisposed is already true when this runs.
        check(!isDisposed) { "VillageArena is already disposed" }
        timer.cancel()
        Debug.getActorsFrozen().remove(::onFreezeChange)
        // The spine manager is disposed only after the base disposal.
        super.doDispose()
        spineManager.dispose()
        logInfo("[${renderer.name}] === ~VillageArena.doDispose()")
    }

    /**
     * A landscape info change rebuilds the nav graph and redraws its debug overlay.
     */
    override fun doLandscapeInfoChange(delta: LandscapeInfoDelta) {
        navigation.rebuild()
        navGraphDrawer.update()
    }

    override fun doPauseChange(paused: Boolean) {
        // The timer runs exactly while the arena is not paused.
        timer.setRunning(!paused)
    }

    /**
     * For each actor it constructs the actor, adds it to content and to actors, then sets its
     * lateinit field. Runs on attach and again from onFreezeChange after disposeActors.
     * chickenFlock is neither a child of content nor in actors; it is reset, started and disposed
     * on its own.
     */
    private fun createActors() {
        chickenFlock = ChickenFlock(this)

        val grandpaActor = GrandpaActor(this)
        content.addChild(grandpaActor)
        actors.add(grandpaActor)
        grandpa = grandpaActor

        val grandmaActor = GrandmaActor(this)
        content.addChild(grandmaActor)
        actors.add(grandmaActor)
        grandma = grandmaActor

        val dogActor = DogActor(this)
        content.addChild(dogActor)
        actors.add(dogActor)
        dog = dogActor

        val catActor = CatActor(this)
        content.addChild(catActor)
        actors.add(catActor)
        cat = catActor

        val horseActor = Horse(this)
        content.addChild(horseActor)
        actors.add(horseActor)
        horse = horseActor

        val cowActor = CowActor(this)
        content.addChild(cowActor)
        actors.add(cowActor)
        cow = cowActor

        val pigActor = PigActor(this)
        content.addChild(pigActor)
        actors.add(pigActor)
        pig = pigActor

        val tractorActor = TractorActor(this)
        content.addChild(tractorActor)
        actors.add(tractorActor)
        tractor = tractorActor

        val ufoActor = UfoActor(this)
        content.addChild(ufoActor)
        actors.add(ufoActor)
        ufo = ufoActor

        val yagaActor = YagaActor(this)
        content.addChild(yagaActor)
        actors.add(yagaActor)
        yaga = yagaActor

        val witchActor = WitchActor(this)
        content.addChild(witchActor)
        actors.add(witchActor)
        witch = witchActor

        val dragonActor = DragonActor(this)
        content.addChild(dragonActor)
        actors.add(dragonActor)
        dragon = dragonActor

        val cat2Actor = CatActor(this)
        cat2Actor.name = "cat2"
        // Marks this instance as the second cat before it joins the content.
        cat2Actor.setSecond(true)
        content.addChild(cat2Actor)
        actors.add(cat2Actor)
        cat2 = cat2Actor
    }

    /** Adds a prop to the arena's actors, so that it is reset and disposed with them. */
    fun registerActor(actor: SpineActor) {
        // The membership check keeps a prop added twice from being reset or disposed twice.
        if (actor !in actors) actors.add(actor)
    }

    private fun startDebug() {
    }

    /**
     * Resets chickenFlock, then each actor in the order it was added.
     */
    private fun resetActors() {
        chickenFlock.reset()
        for (actor in actors) {
            actor.reset()
        }
    }

    /**
     * The `isDisposed` check avoids a double dispose when `content.disposeChildren()` has already
     * run, as it does in `doDetach`. A disposed actor leaves the stage (DisplayObject.dispose).
     */
    private fun disposeActors() {
        // chickenFlock is not in the actors list, so it is disposed separately.
        chickenFlock.dispose()
        for (actor in actors) {
            if (!actor.isDisposed) {
                actor.dispose()
            }
        }
        // Emptied so that createActors can refill it without stale entries.
        actors.clear()
    }

    /**
     * Does nothing while actors are frozen, in test mode or in screenshot mode. Otherwise
     * chickenFlock and ten actors are started; pig, dragon and cat2 are created but not started
     * here.
     */
    private fun startActorsLife() {
        if (!Debug.getActorsFrozen().getValue() && !Debug.isTestMode && !Debug.isScreenshotMode) {
            chickenFlock.start()
            grandpa.startLife()
            grandma.startLife()
            dog.startLife()
            cat.startLife()
            cow.startLife()
            horse.startLife()
            tractor.startLife()
            ufo.startLife()
            yaga.startLife()
            witch.startLife()
        }
    }

    /**
     * Posted to the stage thread, so disposal and creation run there whatever thread flips the
     * flag. Freezing disposes and recreates every actor and starts no lives, so the new actors
     * stay idle. Unfreezing starts the lives of the actors that exist.
     */
    fun onFreezeChange(frozen: Boolean) {
        stage.threadController.post {
            if (frozen) {
                disposeActors()
                createActors()
            } else {
                startActorsLife()
            }
        }
    }

    /**
     * The cast makes a null event throw. Deltas that change neither everything nor the light are
     * ignored; the others update the chicken flock.
     */
    private fun onLandscapeContextChange(e: DeltaEvent?) {
        val delta = (e as DeltaEvent).delta as LandscapeContextDelta
        if (!delta.all && !delta.light) {
            return
        }
        chickenFlock.update()
    }

    private fun onWeatherChange(value: Any?) {
        // The value is ignored and the current weather is read from the landscape view. Rain
        // starts the "rain" loop once, with 8000 passed to start, and later rain events leave it
        // playing. Any other precipitation stops it.
        if (landscapeView.getModel().getWeather().current.precipitation.isRain()) {
            if (!soundLoops.isPlaying("rain")) {
                soundLoops.start(SoundLoops.Loop("rain", null), 8000)
            }
            return
        }
        soundLoops.stop("rain")
    }

    /**
     * Debug only. On a press, or a move while pressed, it writes the pointer's world x and y, each
     * rounded to a whole number, into infoLabel and places the label centred above the pointer.
     * Every event it receives is marked consumed, whether or not it was a press.
     */
    fun onContentMotion(e: PointerEvent) {
        if (e.isDown() || e.isMove() && e.isPressed()) {
            val labelPoint = Point()
            val parent = landscape.requireParent()
            // The label lives in the landscape's parent, so its position uses that container's
            // coordinates. The world point comes from content coordinates through the camera.
            parent.globalToLocal(Point(e.getGlobalX(), e.getGlobalY()), labelPoint)
            val contentPoint = Point()
            content.globalToLocal(Point(e.getGlobalX(), e.getGlobalY()), contentPoint)
            val worldPoint = landscapeView.getCamera().screenToWorld(contentPoint)
            val label = infoLabel
            label.setText(
                Util.formatFloat(worldPoint.getData()[0], "%.0f") + ", " +
                    Util.formatFloat(worldPoint.getData()[1], "%.0f")
            )
            // Added to the parent on the first press only.
            if (label.parent == null) {
                parent.addChild(label)
            }
            // Validated before width and height are read, so the placement uses the size of the
            // new text.
            label.validate()
            // For example, with the pointer at x 300, y 200 in the parent and a label 60 wide and
            // 20 high, the label goes to x 270, y 180, centred just above the pointer.
            label.x = labelPoint.getData()[0] - label.width / 2.0f
            label.y = labelPoint.getData()[1] - label.height
            label.show()
        }
        e.consumed = true
    }

    /** A touch on the arena: the nearest interactive actor under it takes the tap. */
    private fun onContentTap(e: PointerEvent) {
        // Only unconsumed down events are handled.
        if (!e.isDown() || e.consumed) return
        // Candidates are ordered by ascending worldZ, and the first one whose tap returns true
        // consumes the event and ends the search. For example, with actors at worldZ 100 and 300,
        // the one at 100 is asked first.
        for (actor in tapTargets(content).sortedBy { it.worldZ }) {
            if (actor.tap(e)) {
                e.consumed = true
                return
            }
        }
    }

    /** The arena's actors, also those inside its parts' layers (the door). */
    private fun tapTargets(c: rs.lib.mp.pixi.DisplayObjectContainer): List<ArenaActor> = c.children.flatMap {
        // Depth-first: other containers are searched recursively, but an ArenaActor is taken as it
        // is and its own children are not searched.
        when (it) {
            is ArenaActor -> listOf(it)
            is rs.lib.mp.pixi.DisplayObjectContainer -> tapTargets(it)
            else -> emptyList()
        }
    }

    /**
     * Collects the loads of the stork area, the chicken flock, nine actors and one butterfly into
     * a composite task and starts it before returning it, so callers only wait on it. The
     * butterfly exists only for this load and is disposed in its load callback.
     */
    fun preload(): Task {
        val task = CompositeTask()
        task.addOrNot(storkArea.requestLoad())
        task.addOrNot(grandpa.load())
        task.addOrNot(grandma.load())
        task.addOrNot(chickenFlock.getLoadTask())
        task.addOrNot(cat.load())
        task.addOrNot(dog.load())
        task.addOrNot(cow.load())
        task.addOrNot(horse.load())
        task.addOrNot(ufo.load())
        task.addOrNot(yaga.load())
        task.addOrNot(witch.load())
        val butterfly = Butterfly(insectSwarm, Butterfly.Kind.BUTTERFLY)
        task.addOrNot(butterfly.load { butterfly.dispose() })
        task.start()
        return task
    }

    /**
     * Returns at once when the trace state already matches; for example, visible true with a trace
     * already set does nothing.
     */
    fun setTraceVisible(actor: LandscapeActor, visible: Boolean) {
        if ((actor.getTrace() != null) == visible) {
            return
        }
        if (visible) {
            val trace = Trace(landscape.projector, content)
            val f = 255f
            val red = min((0.0f * f).toInt(), 255)
            val green = min((f * 1.0f).toInt(), 255)
            // red = 0, green = 255 and blue = (255 * 0.2).toInt() = 51, so the colour is 0x00FF33.
            trace.color = min((f * 0.2f).toInt(), 255) or (red shl 16 or (green shl 8))
            trace.alpha = 1.0f
            trace.setLineWidth(2.0f)
            trace.name = actor.name + "_trace"
            content.addChild(trace)
            actor.setTrace(trace)
            return
        }
        // Reached only with visible false and a trace present, because the matching case returned
        // early, so checkNotNull holds.
        content.removeChild(checkNotNull(actor.getTrace()))
        actor.setTrace(null)
    }

    private fun spawnBird(name: String) {
        // The bird is prepared and added to content only after its load completes, and then it
        // runs its script.
        birdFlock.createBird(name).load { bird ->
            bird.prepare()
            content.addChild(bird)
            bird.runScript(BirdScript())
        }
    }

    /**
     * Each call makes a new critter, adds it to content and starts its script at once, without
     * waiting for a load.
     */
    private fun startCritter() {
        val critter = Critter(critterArea)
        content.addChild(critter)
        critter.playScript(CritterScript())
    }

    /**
     * Returns false before the arena has started or for an unknown id. Any known id returns true,
     * even when the work waits in a load callback, so true means accepted, not done.
     */
    override fun doSpecialEvent(id: String?): Boolean {
        if (!isStarted) {
            return false
        }
        when (id) {
            "gorynych" -> dragon.load {
                dragon.setSkin("zmey")
                dragon.runScript(DragonScript())
            }
            "snowman" -> {
                val script = GrandpaSnowmanScene()
                script.setFlags(3u)
                grandpa.runActivity(script)
            }
            "sparrow" -> spawnBird(RandomUtil.randomElement(arrayOf("sparrow", "nuthatch", "tit", "bullfinch")))
            "sunbathe" -> {
                val script = GrandpaSunbatheScene()
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "horse_run" -> {
                // The horse is reset before its load; its spot, pose and script are set in the
                // load callback.
                horse.reset()
                horse.load {
                    // The weighted choice has a single entry, ROAD.
                    horse.setSpotKind(WeightedChoice(arrayOf(0.5f to VillageSpot.Kind.ROAD)).pick())
                    horse.standUp()
                    val script = HorseScript()
                    // The gait is picked at random from three names.
                    val gait = RandomUtil.randomItem(arrayOf("run", "grot", "canter"))
                    script.add(WalkThroughActivity(gait))
                    horse.runScript(script)
                }
            }
            "artist" -> grandpa.runActivity(GrandpaArtistScript(0))
            "bucket" -> grandpa.runActivity(GrandpaWell())
            "dragon" -> {
                dragon.setSkin("dragon")
                dragon.load {
                    dragon.runScript(DragonScript())
                }
            }
            "guitar" -> {
                val script = BenchActivity(1)
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "test_cat" -> if (this::cat.isInitialized) {
                cat.load {
                    cat.reset()
                    cat.test()
                }
            }
            "test_cow" -> cow.load {
                cow.test()
            }
            "test_dog" -> dog.load {
                dog.reset()
                dog.test()
            }
            "ufo_alien" -> ufo.load {
                ufo.runScript(UfoAlienScript())
            }
            "tractor" -> tractor.load {
                val script = TractorScript()
                script.setFlags(1u)
                script.setActor(tractor)
                script.setDemo(true)
                script.drive()
                tractor.runScript(script)
            }
            "test_grandma" -> grandma.load {
                grandma.reset()
                grandma.finishActivity()
                grandma.test()
            }
            "test_grandpa" -> grandpa.load {
                grandpa.reset()
                grandpa.finishActivity()
                grandpa.test()
            }
            "pigeon" -> spawnBird(RandomUtil.randomElement(arrayOf("pigeon")))
            "scythe" -> grandpa.runActivity(GrandpaMowScene())
            "sleigh" -> {
                val script = GrandpaPigSledding()
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "swings" -> startSwings(1u)
            "firefly" -> {
                val butterfly = Butterfly(insectSwarm, Butterfly.Kind.FIREFLY)
                content.addChild(butterfly)
                butterfly.placeRandomly()
                butterfly.playScript(ButterflyScript())
            }
            "grandma_cat_play" -> startGrandmaCatPlay(1u)
            "tamburin" -> {
                val script = GrandpaShamanScene()
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "ufo_cat" -> ufo.load {
                // Both the ufo and the cat must load before anything is reset. The cat then starts
                // at world x 0 with a random direction and lands from the ufo.
                cat.load { _ ->
                    ufo.reset()
                    cat.reset()
                    cat.prepare()
                    cat.setSpotKind(spots.getYard().getKind())
                    cat.worldX = 0.0f
                    cat.direction = Direction.random()
                    val script = CatWanderScript()
                    script.setActor(cat)
                    script.landFromUfo()
                    cat.runScript(script)
                }
            }
            "ufo_cow" -> ufo.load {
                cow.load { _ ->
                    ufo.reset()
                    cow.reset()
                    cow.setSpotKind(spots.getMeadow().getKind())
                    cow.prepare()
                    cow.direction = Direction.random()
                    // expand with minus the cow's width shrinks the field range before a random x
                    // is drawn from it.
                    val range = cow.getFieldRange()
                    range.expand(-cow.width)
                    cow.worldX = RandomUtil.randomInRange(range)
                    val script = CowScript()
                    script.setActor(cow)
                    script.setFromUfo(true)
                    // then it goes on with its own life
                    script.addCallback { cow.startLife() }
                    cow.runScript(script)
                }
            }
            "ufo_dog" -> ufo.load {
                // Same sequence as "ufo_cat", applied to the dog.
                dog.load { _ ->
                    ufo.reset()
                    dog.reset()
                    dog.prepare()
                    dog.setSpotKind(spots.getYard().getKind())
                    dog.worldX = 0.0f
                    dog.direction = Direction.random()
                    val script = DogScript()
                    script.setActor(dog)
                    script.landFromUfo()
                    dog.runScript(script)
                }
            }
            "patty_cake" -> startPattyCake(1u)
            "dragonfly" -> {
                val dragonfly = Dragonfly(dragonflySwarm)
                content.addChild(dragonfly)
                dragonfly.playScript(DragonflyScript())
            }
            "pullups" -> exerciseArea.getSwing().load {
                val script = PullupsScene()
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "1" -> {
                logInfo("1")
                // Id "1" logs and starts a critter; id "2" only logs.
                startCritter()
            }
            "2" -> logInfo("2")
            "axe" -> grandpa.runActivity(GrandpaWoodcutterScene())
            "bug" -> {
                val bug = Bug(bugSwarm)
                content.addChild(bug)
                bug.playScript(BugScript())
            }
            "cat" -> {
                // Resets the cat and restarts its own life without waiting for a load.
                cat.reset()
                cat.startLife()
            }
            "cow" -> cow.load { _ ->
                cow.reset()
                cow.setEating(false)
                cow.resetDirection()
                cow.setSpotKind(spots.getPasture().getKind())
                cow.standUp()
                val script = CowScript()
                // The target x is the current x plus 200 to 400 in the facing direction. For
                // example, worldX 500 with facing sign +1 and a random 300 sends the cow running
                // to 800.
                val go = GoToXScript(cow.worldX + Direction.sign(cow.direction) * RandomUtil.randomFloat(200.0f, 400.0f))
                go.setRun(true)
                script.addParallel(go)
                // After the run, the cow returns to its own life.
                script.addCallback { cow.startLife() }
                cow.runScript(script)
            }
            "cup" -> grandpa.runActivity(GrandpaCoffeeScene())
            "dog" -> {
                dog.reset()
                dog.startLife()
            }
            "ski" -> grandpa.runActivity(GrandpaSkiScene())
            "butterfly" -> {
                val butterfly = Butterfly(
                    insectSwarm,
                    if (insectSwarm.isNight()) Butterfly.Kind.MOTH else Butterfly.Kind.BUTTERFLY
                )
                content.addChild(butterfly)
                butterfly.placeRandomly()
                butterfly.playScript(ButterflyScript())
            }
            "bone" -> dog.load {
                dog.reset()
                dog.prepare()
                dog.setSpotKind(VillageSpot.Kind.ABOVE_ROAD)
                dog.direction = if (Random.nextBoolean()) 1 else 2
                // The dog starts 40 units behind the centre of its home range, against its facing.
                // For example, centre 600 with sign +1 gives x = 560.
                dog.worldX = dog.getHomeRange().getCenter() - Direction.sign(dog.direction) * 40.0f
                val script = DogScript()
                val dig = DogDigScript()
                // One of four items is dug up at random.
                dig.setItem(RandomUtil.randomItem(arrayOf("bone", "dinoSkull", "helmet", "chest")))
                script.add(dig)
                dog.runScript(script)
            }
            "book" -> {
                val script = BenchActivity(3)
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "cart" -> grandpa.load {
                // Grandpa is reset first; the horse is then loaded and reset inside grandpa's load
                // callback.
                grandpa.reset()
                horse.load { _ ->
                    horse.reset()
                    val script = HorseScript()
                    val cart = HorseCartScript()
                    cart.setActor(horse)
                    cart.startCart()
                    cart.setFlags(1u)
                    // When the cart part ends, its callback sends grandpa home with a new
                    // GrandpaScript.
                    script.add(cart) {
                        val grandpaScript = GrandpaScript()
                        grandpaScript.goHome()
                        grandpa.runScript(grandpaScript)
                    }
                    // The ride ends with the horse leaving the view on the road, which ends its script:
                    // then it is back on its pasture, living (unless another script took it over).
                    script.onFinish.add {
                        if (!script.isCancelled) {
                            horse.setState(spots.getPasture().getKind())
                            horse.startLife()
                        }
                    }
                    horse.runScript(script)
                }
            }
            "clew" -> startClew(1u)
            "crow" -> spawnBird(RandomUtil.randomElement(arrayOf("crow", "magpie")))
            "duck" -> grandpa.runActivity(DuckActivity())
            "fish" -> {
                // The winter scene is chosen only when the calendar season is exactly "winter".
                val script: ArenaScript = if (landscape.context.getCalendar().getSeason() == "winter") {
                    WinterFishingScene()
                } else {
                    FishingScene()
                }
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "kite" -> grandpa.runActivity(KiteActivity())
            "milk" -> grandma.milkCow()
            "mona" -> grandma.load {
                // Grandma's bench portrait is launched before grandpa's artist script, and the two
                // use different flags.
                val portrait = GrandmaBenchScript()
                portrait.setFlags(3u)
                grandma.launchScript(portrait)
                val artist = GrandpaArtistScript(1)
                artist.setFlags(2u)
                grandpa.runActivity(artist)
            }
            "swim" -> grandpa.runActivity(GrandpaSwimScene())
            "tree" -> {
                val script = GrandpaAppleTree()
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "yoga" -> {
                val script = GrandpaWorkoutScene(2)
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "cat_roof" -> startCatRoof(1u)
            "bench" -> {
                val script = BenchActivity(0)
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "horse" -> horse.load { _ ->
                horse.reset()
                horse.setSpotKind(spots.getPasture().getKind())
                horse.setEating(false)
                horse.standUp()
                val script = HorseScript()
                // The target x is 200 to 400 ahead in the facing direction, measured from the x
                // after the reset.
                val go = GoToXScript(horse.worldX + Direction.sign(horse.direction) * RandomUtil.randomFloat(200.0f, 400.0f))
                go.setRun(true)
                script.addParallel(go)
                // then it grazes where it stopped, as in its own life
                script.add(HorseGrazeScript())
                horse.runScript(script)
            }
            "mouse" -> {
                val mouse = Mouse(mouseArea)
                content.addChild(mouse)
                // The mouse script receives the area's burrow.
                mouse.playScript(MouseScript(mouseArea.getBurrow()))
            }
            "photo" -> startPhoto(1u)
            "spade" -> {
                val script = SpadeActivity()
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "stork" -> storkArea.getNest().load {
                // Once the nest has loaded, it is started and each stork gets its own script.
                storkArea.getNest().start()
                storkArea.getStork().playScript(StorkScript(storkArea))
                storkArea.getMate().playScript(StorkMateScript(storkArea))
            }
            "sugar" -> startDogSugar(1u)
            "turns" -> grandpa.runActivity(GrandpaWalkAroundHouseScene())
            "witch" -> witch.load {
                witch.runScript(WitchScript())
            }
            "baba_yaga" -> yaga.load {
                yaga.runScript(YagaScript())
            }
            "grandma" -> {
                grandma.reset()
                grandma.finishActivity()
                grandma.startLife()
            }
            "grandpa" -> {
                grandpa.reset()
                grandpa.finishActivity()
                grandpa.startLife()
            }
            "ufo_flight" -> ufo.load {
                ufo.runScript(UfoFlightScript())
            }
            "balalayka" -> {
                val script = BenchActivity(2)
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "snowball" -> startSnowball(1u)
            "mushroom" -> {
                val script = MushroomActivity()
                // Flags are set only in debug builds.
                if (MpLogger.rd) {
                    script.setFlags(1u)
                }
                grandpa.runActivity(script)
            }
            "dog_play" -> startDogPlay(1u)
            "stork_baby" -> storkArea.getStork().playScript(StorkBabyScript(true))
            "ufo_grandpa" -> ufo.load {
                grandpa.load { _ ->
                    ufo.reset()
                    grandpa.reset()
                    grandpa.prepare()
                    // Grandpa starts at the position of nav graph node 0 and walks in from there.
                    grandpa.setWorldPositionXZ(paths.getNode(0).getPosition())
                    grandpa.direction = Direction.random()
                    val script = GrandpaScript()
                    script.setActor(grandpa)
                    script.walkIn()
                    grandpa.runScript(script)
                }
            }
            "cat_boots" -> startCatBoots(1u)
            "cat_fight" -> startCatFight(1u)
            "workout" -> {
                // Random.nextInt(3) gives 0, 1 or 2.
                val script = GrandpaWorkoutScene(Random.nextInt(3))
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            "pig_chase" -> grandpa.runActivity(GrandpaPigPursuitScene())
            "sausage" -> startSausage(1u)
            "grandma_yoga" -> {
                val script = GrandmaYogaScene()
                script.setFlags(1u)
                grandma.startActivity(script)
            }
            "test_horse" -> horse.load {
                horse.test()
            }
            "skating" -> {
                val script = SkatingActivity()
                script.setFlags(1u)
                grandpa.runActivity(script)
            }
            else -> return false
        }
        // Every matched id reaches this line.
        return true
    }

    /**
     * Resets the cat and plays the boots role inside a wander script, without waiting for a load;
     * the flags go only to the role.
     */
    private fun startCatBoots(flags: UInt) {
        cat.reset()
        val script = CatWanderScript(cat)
        val behavior = RoleScript(CatInBootsScript.CatInBootsItem(Direction.random()))
        behavior.setFlags(flags)
        script.add(behavior)
        cat.playScript(script)
    }

    /**
     * No reset here; the flags go to both the wander script and the roof role.
     */
    private fun startCatRoof(flags: UInt) {
        val script = CatWanderScript(cat)
        script.setFlags(flags)
        val behavior = RoleScript(CatRoofLifeScene.CatRoofLifeFactory())
        behavior.setFlags(flags)
        script.add(behavior)
        cat.playScript(script)
    }

    /**
     * Waits for both cats to load and resets both. Only the first cat gets a script, and it is
     * placed at the centre of its walk range.
     */
    private fun startCatFight(flags: UInt) {
        cat.load {
            cat2.load {
                cat.reset()
                cat2.reset()
                cat.setSpotKind(VillageSpot.Kind.ABOVE_ROAD)
                cat.direction = if (Random.nextBoolean()) 1 else 2
                cat.worldX = cat.getWalkRange().getCenter()
                val script = CatWanderScript(cat)
                script.startFight()
                script.setFlags(flags)
                cat.runScript(script)
            }
        }
    }

    /**
     * The cat faces direction 2 on the bench spot, and grandma knits with the same flags.
     */
    private fun startClew(flags: UInt) {
        grandma.load {
            cat.load {
                grandma.reset()
                cat.reset()
                cat.direction = 2
                cat.setSpotKind(VillageSpot.Kind.BENCH)
                val script = CatWanderScript(cat)
                script.setFlags(flags)
                script.playWithClew()
                cat.runScript(script)
                grandma.knit(flags)
            }
        }
    }

    /**
     * Unlike the other starters, this one tests flags == 1u exactly, not the low bit. With 1u the
     * cat gets the scene's role. Otherwise, a cat not already locked by "cat_play_grandma" loses
     * its script and lock, is put in the tree facing 2 and runs a plain wander script. That script
     * must take the lock, or an IllegalStateException is thrown.
     */
    private fun startGrandmaCatPlay(flags: UInt) {
        grandma.load {
            cat.load {
                grandma.reset()
                cat.reset()
                val scene = CatPlayScene(grandma, cat)
                grandma.lock(scene.getName())
                grandma.setScene(scene)
                if (flags == 1u) {
                    grandma.prepare()
                    grandma.resetDirection()
                    cat.prepare()
                    val script = CatWanderScript()
                    script.setLockName(scene.getName())
                    script.setFlags(flags)
                    val role = RoleScript(scene.CatRole())
                    role.setFlags(flags)
                    script.add(role)
                    cat.runScript(script)
                } else if (!cat.isLockedBy("cat_play_grandma")) {
                    cat.script?.cancel()
                    cat.unlock()
                    cat.direction = 2
                    cat.setSpotKind(VillageSpot.Kind.TREE)
                    cat.runScript(CatWanderScript(cat))
                    if (!cat.isLockedBy("cat_play_grandma")) {
                        throw IllegalStateException("cat is not allowed to play")
                    }
                }
                // Grandma's role runs in both branches, locked under the scene name.
                val grandmaRole = SceneScript(scene.GrandmaRole())
                grandmaRole.setLockName(scene.getName())
                grandmaRole.setFlags(flags)
                grandma.startActivity(grandmaRole)
            }
        }
    }

    /**
     * Skipped while another interaction is current. The scene is registered with
     * interactionController and prepared, and grandpa is locked under "dog_eats_sausage". The low
     * flag bit picks the dog's path: 1u or 3u run the scene's second role, while 0u or 2u run a
     * free DogScript. Grandpa's role runs in a GrandpaScript, and he is unlocked when it ends.
     */
    private fun startSausage(flags: UInt) {
        grandpa.load {
            dog.load {
                if (interactionController.currentInteraction != null) return@load
                grandpa.reset()
                dog.reset()
                dog.setSpotKind(VillageSpot.Kind.ABOVE_ROAD)
                val scene: TwoActorScene = DogSausageActivity(grandpa, dog)
                interactionController.start(scene)
                scene.prepare()
                val lockName = "dog_eats_sausage"
                grandpa.lock(lockName)
                grandpa.setScene(scene)
                // With the bit set, the dog is locked and runs the role, then a step that asserts
                // the lock still holds and finishes at once. The callback after that step unlocks
                // the dog.
                if ((flags and 1u) != 0u) {
                    dog.setPose(Pose.STAND)
                    dog.lock(lockName)
                    dog.prepare()
                    val script = DogScript()
                    script.add(RoleScript(scene.SecondRole()))
                    script.add(object : ArenaScript() {
                        init {
                            setFlags(flags)
                        }

                        override fun doStart() {
                            check(dog.isLockedBy(lockName))
                            finish()
                        }
                    }) {
                        dog.unlock()
                    }
                    dog.runScript(script)
                } else {
                    // Without the bit, the dog faces away from the scene's direction, stands on
                    // the scene's spot and runs its usual script, which asserts the lock when it
                    // finishes.
                    dog.setPose(Pose.STAND)
                    dog.direction = Direction.flip(scene.getDirection())
                    dog.setSpotKind(scene.getSpotKind())
                    val script = DogScript(dog)
                    script.setOnFinish {
                        check(dog.isLockedBy(lockName))
                    }
                    dog.runScript(script)
                }
                val grandpaScript = GrandpaScript()
                grandpaScript.setActor(grandpa)
                val role = SceneScript(scene.FirstRole())
                role.setFlags(flags)
                grandpaScript.add(role)
                grandpa.startScript(grandpaScript) {
                    grandpa.unlock()
                }
            }
        }
    }

    /**
     * Same shape as startSausage with the lock "play_dog_stick", but here scene.start() is called
     * explicitly once the dog's script is running.
     */
    private fun startDogPlay(flags: UInt) {
        grandpa.load {
            dog.load {
                if (interactionController.currentInteraction != null) return@load
                grandpa.reset()
                dog.reset()
                val spotKind = VillageSpot.Kind.ABOVE_ROAD
                dog.setSpotKind(spotKind)
                val scene = PlayDogStickBehavior(grandpa, dog)
                interactionController.start(scene)
                scene.prepare()
                val lockName = "play_dog_stick"
                grandpa.lock(lockName)
                grandpa.setScene(scene)
                // The dog faces against the scene's direction; the branch without the low bit then
                // turns it to the scene's direction.
                dog.direction = Direction.flip(scene.getDirection())
                if ((flags and 1u) != 0u) {
                    dog.lock(lockName)
                    dog.prepare()
                    val script = DogScript()
                    script.setFlags(flags)
                    script.add(RoleScript(scene.SecondRole()))
                    script.add(object : ArenaScript() {
                        init {
                            setFlags(flags)
                        }

                        override fun doStart() {
                            check(dog.isLockedBy(lockName))
                            finish()
                        }
                    })
                    dog.runScript(script)
                } else {
                    dog.setSpotKind(spotKind)
                    dog.direction = scene.getDirection()
                    // For example, scene x 400 with direction sign -1 puts the dog at 200, and its
                    // script ends with it sitting.
                    dog.worldX = scene.getX() + Direction.sign(scene.getDirection()) * 200.0f
                    val script = DogScript(dog)
                    script.setEndPose(Pose.SIT)
                    script.setOnFinish {
                        check(dog.isLockedBy(lockName))
                    }
                    dog.runScript(script)
                }
                // Started after the dog's script and before grandpa's role.
                scene.start()
                val grandpaScript = GrandpaScript()
                grandpaScript.setActor(grandpa)
                val role = SceneScript(scene.FirstRole())
                role.setFlags(flags)
                grandpaScript.add(role)
                grandpa.startScript(grandpaScript) {
                    grandpa.unlock()
                }
            }
        }
    }

    /**
     * Same shape as startSausage, with DogFeedScene and the same lock name "dog_eats_sausage". The
     * dog faces against the scene's direction in both branches.
     */
    private fun startDogSugar(flags: UInt) {
        grandpa.load {
            dog.load {
                if (interactionController.currentInteraction != null) return@load
                grandpa.reset()
                dog.reset()
                dog.setSpotKind(VillageSpot.Kind.ABOVE_ROAD)
                val scene: TwoActorScene = DogFeedScene(grandpa, dog)
                interactionController.start(scene)
                scene.prepare()
                val lockName = "dog_eats_sausage"
                grandpa.lock(lockName)
                grandpa.setScene(scene)
                dog.direction = Direction.flip(scene.getDirection())
                if ((flags and 1u) != 0u) {
                    // Here prepare runs before the lock, the reverse of the order in startSausage.
                    dog.prepare()
                    dog.lock(lockName)
                    val script = DogScript()
                    script.add(RoleScript(scene.SecondRole()))
                    script.add(object : ArenaScript() {
                        init {
                            setFlags(flags)
                        }

                        override fun doStart() {
                            check(dog.isLockedBy(lockName))
                            finish()
                        }
                    })
                    dog.runScript(script)
                } else {
                    // Without the low bit, the dog runs its usual script, which asserts the lock
                    // when it finishes.
                    val script = DogScript(dog)
                    script.setOnFinish {
                        check(dog.isLockedBy(lockName))
                    }
                    dog.runScript(script)
                }
                val grandpaScript = GrandpaScript()
                grandpaScript.setActor(grandpa)
                val role = SceneScript(scene.FirstRole())
                role.setFlags(flags)
                grandpaScript.add(role)
                grandpa.startScript(grandpaScript) {
                    grandpa.unlock()
                }
            }
        }
    }

    /**
     * Waits for both grandparents to load and skips while an interaction is current. Both roles
     * carry the scene name as their lock name, use the same flags and wait for the scene.
     * Grandma's role starts directly as her activity, while grandpa's runs inside a GrandpaScript
     * added through addScript. The default flags are 0u.
     */
    fun startPattyCake(flags: UInt = 0u) {
        grandpa.load {
            grandma.load {
                if (interactionController.currentInteraction != null) return@load
                grandpa.reset()
                grandma.reset()
                val scene = PattyCakeScript(grandpa, grandma)
                interactionController.start(scene)
                scene.prepare()
                grandpa.lock(scene.getName())
                grandpa.setScene(scene)
                val grandmaRole = SceneScript(scene.GrandmaRole())
                grandmaRole.setLockName(scene.getName())
                grandmaRole.setFlags(flags)
                grandmaRole.setWaitForScene(true)
                grandma.startActivity(grandmaRole)
                val grandpaScript = GrandpaScript()
                grandpaScript.setActor(grandpa)
                val grandpaRole = SceneScript(scene.GrandpaRole())
                grandpaRole.setLockName(scene.getName())
                grandpaRole.setFlags(flags)
                grandpaRole.setWaitForScene(true)
                grandpaScript.addScript(grandpaRole)
                grandpa.startScript(grandpaScript)
            }
        }
    }

    /**
     * Same steps as startPattyCake with PhotoBehavior, except that grandpa's role is added with
     * add rather than addScript.
     */
    fun startPhoto(flags: UInt = 0u) {
        grandpa.load {
            grandma.load {
                if (interactionController.currentInteraction != null) return@load
                grandpa.reset()
                grandma.reset()
                val scene = PhotoBehavior(grandpa, grandma)
                interactionController.start(scene)
                scene.prepare()
                grandpa.lock(scene.getName())
                grandpa.setScene(scene)
                val grandmaRole = SceneScript(scene.GrandmaRole())
                grandmaRole.setLockName(scene.getName())
                grandmaRole.setFlags(flags)
                grandmaRole.setWaitForScene(true)
                grandma.startActivity(grandmaRole)
                val grandpaScript = GrandpaScript()
                grandpaScript.setActor(grandpa)
                val grandpaRole = SceneScript(scene.GrandpaRole())
                grandpaRole.setLockName(scene.getName())
                grandpaRole.setFlags(flags)
                grandpaRole.setWaitForScene(true)
                grandpaScript.add(grandpaRole)
                grandpa.startScript(grandpaScript)
            }
        }
    }

    /**
     * Same steps as startPhoto, with SnowballThrowScene.
     */
    fun startSnowball(flags: UInt = 0u) {
        grandpa.load {
            grandma.load {
                if (interactionController.currentInteraction != null) return@load
                grandpa.reset()
                grandma.reset()
                val scene = SnowballThrowScene(grandpa, grandma)
                interactionController.start(scene)
                scene.prepare()
                grandpa.lock(scene.getName())
                grandpa.setScene(scene)
                val grandmaRole = SceneScript(scene.GrandmaRole())
                grandmaRole.setLockName(scene.getName())
                grandmaRole.setFlags(flags)
                grandmaRole.setWaitForScene(true)
                grandma.startActivity(grandmaRole)
                val grandpaScript = GrandpaScript()
                grandpaScript.setActor(grandpa)
                val grandpaRole = SceneScript(scene.GrandpaRole())
                grandpaRole.setLockName(scene.getName())
                grandpaRole.setFlags(flags)
                grandpaRole.setWaitForScene(true)
                grandpaScript.add(grandpaRole)
                grandpa.startScript(grandpaScript)
            }
        }
    }

    /**
     * Also waits for the swing's load, as the outermost step. No scene.prepare() is called here,
     * and grandma's role is wrapped in a GrandmaSceneScript before it starts as her activity.
     */
    fun startSwings(flags: UInt = 0u) {
        exerciseArea.getSwing().load {
            grandpa.load {
                grandma.load {
                    // return@load leaves only the innermost load callback, which here is
                    // grandma's.
                    if (interactionController.currentInteraction != null) return@load
                    grandpa.reset()
                    grandma.reset()
                    val scene = SwingsScene(grandpa, grandma)
                    interactionController.start(scene)
                    grandpa.lock(scene.getName())
                    grandpa.setScene(scene)
                    val grandmaScript = GrandmaSceneScript()
                    grandmaScript.setActor(grandma)
                    val grandmaRole = SceneScript(scene.GrandmaRole())
                    grandmaRole.setLockName(scene.getName())
                    grandmaRole.setFlags(flags)
                    grandmaRole.setWaitForScene(true)
                    grandmaScript.add(grandmaRole)
                    grandma.startActivity(grandmaScript)
                    val grandpaScript = GrandpaScript()
                    grandpaScript.setActor(grandpa)
                    val grandpaRole = SceneScript(scene.GrandpaRole())
                    grandpaRole.setLockName(scene.getName())
                    grandpaRole.setFlags(flags)
                    grandpaRole.setWaitForScene(true)
                    grandpaScript.addScript(grandpaRole)
                    grandpa.startScript(grandpaScript)
                }
            }
        }
    }
}
