package app.feed

import app.command.EndCommand
import app.grandpa.BaseScene
import app.grandpa.GrandpaActor
import arena.ArenaScript
import arena.ArenaTarget
import arena.ScriptArenaActor
import dog.DogActor
import dog.Script
import geom.Direction
import script.ActionEvent
import target.TargetCommand

/**
 * Grandpa (A) and the dog (B) at a spot by the road: grandpa whistles, the dog comes and sits
 * [scale] units in front of him, and the scene ends once [isBusy] is set. The feeding and stick
 * games build their steps on this.
 */
open class DogFeedScene(private val id: String, val grandpa: GrandpaActor, val dog: DogActor) : TwoActorScene(grandpa, dog) {
    /**
     * The default id, also the activity name both roles set.
     */
    constructor(grandpa: GrandpaActor, dog: DogActor) : this("dog_eats_sausage", grandpa, dog)

    /** How far in front of grandpa the dog stands, in world units. */
    var scale = PlayDogStickBehavior.STICK_OFFSET_X

    /** Set when the scene ends after the step being queued. */
    var isBusy = false

    /** The side the scene faces: grandpa looks this way, the dog the other. */
    @get:JvmName("getSide")
    var direction = Direction.random()
        private set

    /** The side grandpa turns to for the ending when he turns round. */
    var mode = direction

    var spotX = 0f
        private set
    var spotZ = 0f
        private set

    /** The actor moved about the spot during the scene. */
    val sceneActor: DogActor get() = dog

    override fun getName(): String = id

    override fun getDirection(): Int = direction

    /** The spot is the nav node in front of the house. */
    override fun prepare() {
        // Must run before GrandpaPlace or ApproachWalk is built; both read spotX and spotZ once,
        // in init.
        val pos = layout.getNode(SPOT_NODE).position
        spotX = pos.data[0]
        spotZ = pos.data[1]
    }

    /** Called once both actors are placed; the games put their props out here. */
    open fun start() {}

    fun pickRandomMode(): Int = Direction.random()

    fun playWhistle(s: ArenaScript) {
        s.addPlay("dog/whistle")
    }

    /** The dog walks up to its place in front of grandpa and faces him. */
    fun idleWalk(s: ArenaScript) {
        s.add(TargetCommand(ApproachWalk(this)))
    }

    /** Grandpa turns to face [mode]. */
    fun buildDogScenario(s: ArenaScript) {
        s.addCallback {
            // Places built after this face mode; those built earlier keep the old side.
            direction = mode
            grandpa.direction = mode
        }
    }

    /** The dog turns to face grandpa after his turn. */
    fun buildScenario(s: ArenaScript) {
        s.addCallback { dog.direction = Direction.flip(mode) }
    }

    /** After what is queued, the actor leaves the scene and its own script takes over again. */
    fun playEndScene(s: ArenaScript) {
        s.addCallback {
            // Runs when the queue reaches it, so the actor leaves only after the steps queued
            // before.
            s.arenaActor.finishActivity()
            s.endAi()
        }
    }

    override fun thinkingA(s: ScriptArenaActor) {
        // A acts on an odd counter and B on an even one, so the two alternate and each returns on
        // the other's turn.
        if (counter % 2 == 0) return
        // Advanced first, so the turn passes to B even when the step queues nothing.
        advanceCounter(counter + 1)
        if (step == 0) {
            playWhistle(s)
            return
        }
        // The plain scene ends after its first step; the games set isBusy by their own draws.
        isBusy = true
        playEndScene(s)
    }

    override fun thinkingB(s: ScriptArenaActor) {
        if (counter % 2 != 0) return
        advanceCounter(counter + 1)
        if (step == 0) {
            idleWalk(s)
            return
        }
        // B ends only once A has set isBusy; until then its turns after the walk queue nothing.
        if (isBusy) playEndScene(s)
    }

    override fun FirstRole(): ArenaTarget = GrandpaPlace()

    override fun SecondRole(): ArenaTarget = DogPlace()

    /** The scene's x: where grandpa stands. */
    fun getX(): Float = spotX

    /** Grandpa's place in the scene; his script joins it once both actors are in it. */
    inner class GrandpaPlace : ArenaTarget() {
        init {
            fixedX = spotX
            fixedZ = spotZ
            // Grandpa faces the scene's side as it is when this place is built.
            direction = this@DogFeedScene.direction
        }

        override fun createScript(): ActionEvent = GrandpaRole()
    }

    /** The dog's place in the scene. */
    inner class DogPlace : ArenaTarget() {
        init {
            // The dog stays where it stands; it walks up to grandpa in its first step.
            holdPosition = true
        }

        override fun createScript(): ActionEvent = DogRole()
    }

    inner class GrandpaRole : BaseScene(id) {
        override fun onStart() {
            arenaActor.activity = id
        }

        override fun onThinkStep() {
            val scene = this@DogFeedScene
            // Ends once the scene is over, or once the dog has left the activity after the scene
            // was injected.
            if (scene.isFinished() || !dog.isActivityActive(id) && scene.isInjected()) {
                add(EndCommand())
            } else if (dog.isActivityActive(id) && !scene.isInjected()) {
                addCallback { setInteraction(scene) }
            }
        }
    }

    inner class DogRole : Script() {
        override fun onStart() {
            arenaActor.activity = this@DogFeedScene.id
        }

        override fun onThinkStep() {
            val scene = this@DogFeedScene
            // The same end rule as grandpa's; the dog never joins the scene itself.
            if (scene.isFinished() || !dog.isActivityActive(scene.id) && scene.isInjected()) add(EndCommand())
        }
    }

    companion object {
        private const val SPOT_NODE = 2
    }
}
