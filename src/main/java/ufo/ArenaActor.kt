package ufo

import action.Action
import action.PlayCommand
import arena.ArenaActor as SceneActor

/**
 * A scene of the UFO ([ufoView]) and an [actor] it comes down over (and may abduct): the UFO's
 * script and the actor's script, built by [setupUfoScript] and [setupCatScript], meet at their
 * blank Actions. The UFO's animations for it are under [fullAnimationName] ("abduction/<actor>").
 */
abstract class ArenaActor(val ufoView: UfoActor, val actor: SceneActor) {
    /**
     * Taken from the actor's name at construction. A later rename does not change it.
     */
    val fullAnimationName: String = "abduction/" + actor.name

    private val ufoMeetings = ArrayList<Action>()
    private val actorMeetings = ArrayList<Action>()

    /** A step of the scene's animations: plays "[folder]/[name]" once. */
    class StepAction(name: String, folder: String) : PlayCommand("$folder/$name")

    /** Decides how the scene goes, before the scripts are built. */
    open fun doSetup() {
    }

    abstract fun setupUfoScript(s: arena.ScriptArenaActor)

    abstract fun setupCatScript(s: arena.ScriptArenaActor)

    /**
     * Brings the UFO over the actor and starts both sides: [actorScript] is the actor's (it runs
     * already or is about to), the UFO gets a new script.
     */
    fun start(actorScript: UfoSceneScript) {
        // Drops any running UFO script first, so a flight in progress gives way to the scene.
        ufoView.disposeScript()
        ufoView.worldX = actor.worldX
        ufoView.worldY = 0f
        ufoView.worldZ = actor.worldZ
        ufoView.isVisible = true
        // Runs before either side is built, so the setup methods can use what it decides.
        doSetup()
        // Set before the setup calls, because addAction registers meetings only when a scene is
        // set.
        actorScript.scene = this
        setupCatScript(actorScript)
        val ufoScript = UfoActivity()
        ufoScript.scene = this
        ufoScript.actor = ufoView
        setupUfoScript(ufoScript)
        // its steps done, the UFO leaves (a side that ends itself has finished already)
        ufoScript.addCallback { ufoScript.finish() }
        ufoScript.onFinish.add {
            ufoView.isVisible = false
            ufoView.visited()
        }
        ufoView.runScript(ufoScript)
    }

    fun addMeeting(side: UfoSceneScript, action: Action) {
        (if (side is UfoActivity) ufoMeetings else actorMeetings).add(action)
    }

    /** Ends each pair of meeting Actions that both sides have reached. */
    fun meet() {
        // Pairs by rank: the i-th blank Action of each side. Extra ones on the longer side wait.
        for (i in 0 until minOf(ufoMeetings.size, actorMeetings.size)) {
            val a = ufoMeetings[i]
            val b = actorMeetings[i]
            // Both must be running, so whichever side gets there first waits for the other.
            if (a.isRunning && b.isRunning) {
                a.complete()
                b.complete()
            }
        }
    }
}
