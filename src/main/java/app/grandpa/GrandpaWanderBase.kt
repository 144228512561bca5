package app.grandpa

import app.command.GoCommand
import arena.ArenaScript
import village.VillageArena
import rs.lib.mp.gl.actor.Actor
import util.Helpers

/**
 * Grandpa's life between scenes: he strolls from node to node of the nav graph and, after each
 * stroll or scene, [decideNext] picks what comes next. The first run can begin by coming out of
 * the house ([prepareWelcome]) or with a given scene ([configure]).
 */
abstract class GrandpaWanderBase(id: String) : ArenaScript(id) {
    private var welcome = false
    private var firstScript: ArenaScript? = null
    private var emitter: ((Any?) -> Unit)? = null
    private var finishCallback: (() -> Unit)? = null

    init {
        // Grandpa going into the house ends the scene he is in, not his wandering.
        setFinishOnComplete(false)
    }

    /** Id of the scene now running, or of the last one. */
    var activityName: String = ""
        private set

    val villageArena: VillageArena
        get() = arenaActor.arena as VillageArena

    val spineActor: GrandpaActor
        get() = actor as GrandpaActor

    /**
     * Given its own JVM name so its getter does not clash with getLandscape(), which season reads.
     * Each read builds a new GrandpaWorld over the arena.
     */
    @get:JvmName("grandpaWorld")
    val landscape: GrandpaWorld
        get() = GrandpaWorld(villageArena)

    val season: String
        get() = getLandscape().context.model.seasonState.seasonId

    /** The next start begins with grandpa coming out of the house. */
    fun prepareWelcome() {
        welcome = true
    }

    /** The next start goes straight to wandering. */
    fun prepare() {
        welcome = false
        firstScript = null
    }

    fun attachTo(person: Actor) {
        setActor(person)
    }

    /** The next start runs [script] first and tells [emitter] when it has ended. */
    fun configure(script: ArenaScript, emitter: ((Any?) -> Unit)?) {
        firstScript = script
        this.emitter = emitter
    }

    /** Goes on wandering, as after a scene that another script ran. */
    fun resume() {
        // Acts only when running with nothing queued, so a resume during a scene, or while a
        // decision is queued, does not add a second one.
        if (isRunning && commandQueue.isEmpty) continueWander()
    }

    fun setOnFinish(callback: () -> Unit) {
        finishCallback = callback
    }

    override fun onStart() {
        if (welcome) {
            // Cleared at once, so the welcome happens on one start only.
            welcome = false
            add(GrandpaActor.HomeOutTask(spineActor))
        }
        val first = firstScript
        // Taken and cleared before it runs, so a later start goes straight to wandering unless
        // configure is called again.
        firstScript = null
        if (first != null) {
            comeOutIfInside()
            val emit = emitter
            activityName = first.id
            add(first) {
                emit?.invoke(it)
                // The emitter hears the scene's result first. If the wander has stopped meanwhile,
                // it does not decide again.
                if (isRunning) continueWander()
            }
            // Returning here keeps the next decision from being queued ahead of the first scene's
            // end.
            return
        }
        continueWander()
    }

    override fun doFinish() {
        super.doFinish()
        val callback = finishCallback
        // Cleared before it is called, so each callback that is set runs once, on the first finish
        // after it.
        finishCallback = null
        callback?.invoke()
    }

    abstract fun decideNext()

    abstract fun createActivities(): Array<out BaseScene>

    open fun onSequenceStart() {}

    open fun onSequenceEnd() {}

    /** Grandpa comes out of the house first when a scene sent him in. */
    private fun comeOutIfInside() {
        if (!spineActor.isVisible) add(GrandpaActor.HomeOutTask(spineActor))
    }

    /** Runs [script] as grandpa's next scene; [onSequenceEnd] follows its end. */
    fun start(script: ArenaScript) {
        comeOutIfInside()
        activityName = script.id
        onSequenceStart()
        add(script) {
            // Unlike onStart's first scene, nothing here goes back to wandering. onSequenceEnd
            // must queue it, and the default does nothing.
            if (isRunning) onSequenceEnd()
        }
    }

    /** Runs [script] and then [onEnd], then goes on as after any scene. */
    fun runChild(script: ArenaScript, onEnd: () -> Unit) {
        comeOutIfInside()
        activityName = script.id
        add(script) {
            onEnd()
            if (isRunning) onSequenceEnd()
        }
    }

    /** Decides again once the queued commands are done. */
    fun continueWander() {
        addCallback {
            if (isRunning) decideNext()
        }
    }

    /** Strolls to a random node of the nav graph, rests a little, then decides again. */
    fun startWander() {
        comeOutIfInside()
        val nodes = nav.getNodes().keys.toList()
        // With an empty graph grandpa does not walk, but he still rests and decides again.
        if (nodes.isNotEmpty()) add(GoCommand(nav.getNode(nodes.random(getRandom())).position))
        // A rest of 2000 to 6000 ms between strolls.
        add(app.command.WaitAction(Helpers.randomLong(2000L, 6000L)))
        continueWander()
    }

    /** A scene that can run now, drawn from [createActivities]; null when none can. Each is given grandpa first, as its checks read his landscape. */
    fun getRandomActivity(): BaseScene? {
        val available = createActivities().onEach { it.actor = actor }.filter { it.canRun() }
        // The pick uses the script's own random source.
        return if (available.isEmpty()) null else available.random(getRandom())
    }

    fun addScript(script: ArenaScript) {
        add(script)
    }

    fun addAnimation(name: String) {
        addPlay(name)
    }
}
