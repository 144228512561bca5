/*
 * Plays a scripted scene of the cat on a roof, with one of three randomly chosen endings. setup
 * picks how many extra roof idle clips to play and which fall to use, then places the cat on the
 * roof and starts the opening clip. playSequence queues the idle clips, the turn, and the chosen
 * ending's clips and callbacks, which put the cat back on the backyard or bench level, and ends
 * with an IdleAction. onExit resets the activity state and clears the forced depth, whichever
 * ending ran.
 */
package village.cat

import action.Action
import action.PlayCommand
import arena.ArenaTarget
import arena.IdleAction
import context.Culture
import kotlin.random.Random
import geom.Vector2
import script.ActionEvent
import text.Formatter
import app.command.GoCommand
import arena.LandscapeLevel.Kind as Location

class CatRoofLifeScene : CatActorBase("CatRoofLife") {
    private enum class FallType {
        CHIMNEY_FALL, BACKYARD_FALL, BENCH_FALL
    }

    /**
     * Arena target for this scene: it sits on the backyard level at x 0, unflipped, and builds a
     * new scene each time it is used.
     */
    class CatRoofLifeFactory : ArenaTarget() {
        init {
            levelId = Location.BACKYARD
            fixedX = 0.0f
            isFlipped = false
        }

        override fun createScript(): ActionEvent = CatRoofLifeScene()
    }

    /**
     * Number of extra roof idle clips. setup sets it to 0, 1 or 2.
     */
    private var loopCount = 0
    private var fallType = FallType.BACKYARD_FALL

    // Outside Russia the international variant of the animation is used
    private fun localizedPath(path: String): String =
        if (village.landscapeContext.cultureController.culture != Culture.WEST) path else "${path}_inter"

    override fun setup() {
        // Random.nextInt(3) gives 0, 1 or 2, so the cat may go straight from the start clip to
        // turn_sit.
        loopCount = Random.nextInt(3)
        cat.activity = "cat_roof"
        fallType = arrayOf(FallType.CHIMNEY_FALL, FallType.BACKYARD_FALL, FallType.BENCH_FALL).random()
        // The actor is started only when it is not hidden.
        if (!actor.isHiddenFlag()) {
            actor.startActor()
        }
        actor.setDirection(2)
        cat.setWorldPositionXZ(Vector2(15.0f, cat.arenaModel.getLevel(Location.BENCH).getZ()))
        // Fixed depth while on the roof. BENCH_FALL lowers it to 1219 mid-clip, and clearPseudoZ
        // and onExit reset it to NaN.
        actor.setPseudoZ(1221.0f)
        playAnimation(localizedPath("scene/on_roof/start"))
    }

    override fun playSequence() {
        repeat(loopCount) {
            playAnimation(localizedPath(roofIdleAnims.random()))
        }
        playAnimation(localizedPath("scene/on_roof/turn_sit"))
        when (fallType) {
            FallType.BACKYARD_FALL -> {
                playAnimation(localizedPath("scene/on_roof/down"))
                addCallback { placeOnBackyard(it) }
            }
            FallType.CHIMNEY_FALL -> {
                playAnimation(localizedPath("scene/on_roof/down_chimney"))
                playAnimation("scene/on_roof/chimney_fall")
                // Waits one second after chimney_fall before the callback moves the cat to bench
                // depth and chimney_black plays.
                waitFor(1000L)
                addCallback { resetToBackyardEdge(it) }
                add(PlayCommand("scene/on_roof/chimney_black"))
                addCallback { startBenchWalk(it) }
            }
            FallType.BENCH_FALL -> {
                val failCoordY = nav.getNode(34).position.values[1]
                val failAnim = localizedPath("scene/on_roof/fail")
                add(object : PlayCommand(failAnim) {
                    override fun update(dt: Float) {
                        super.update(dt)
                        run {
                            // Track 0's time is multiplied by 30 to get a frame number. For
                            // example, 0.7 s gives frame 21, which is past 20, so the depth drops
                            // to 1219.
                            val entry = script.arenaActor.trackEntries[0]
                                ?: error("Required value was null.")
                            // after frame 20 of the fail animation the cat is drawn at a lower depth
                            val frame = (entry.trackTime * 30).toInt()
                            if (frame > 20) {
                                this@CatRoofLifeScene.cat.setPseudoZ(1219.0f)
                            }
                        }
                    }
                })
                // nextInt(1, 5) gives 1 to 4 repeats of fail_idle.
                val idleCount = Random.nextInt(1, 5)
                repeat(idleCount) {
                    playAnimation("scene/on_roof/fail_idle")
                }
                addCallback { clearPseudoZ(it) }
                playAnimation("scene/on_roof/fall")
                addCallback { walkToBenchAndStart(it) }
            }
        }
        // Queued after every ending's steps.
        add(IdleAction())
    }

    private fun placeOnBackyard(it: Action) {
        actor.startAnimation("idle/default")
        actor.setLocation(Location.BACKYARD)
        actor.setWorldX(0.0f)
        cat.setWorldZ(cat.arenaModel.getLevel(Location.BACKYARD).getZ())
        actor.setDirection(if (Random.nextBoolean()) 1 else 2)
    }

    private fun resetToBackyardEdge(it: Action) {
        actor.setWorldX(0.0f)
        cat.setWorldZ(cat.arenaModel.getLevel(Location.BENCH).getZ())
    }

    private fun startBenchWalk(it: Action) {
        actor.setLocation(Location.BENCH)
        // The cat was set to x 0 one step earlier, so this puts it at x 350 on the bench level.
        actor.setWorldX(actor.getWorldX() + 350.0f)
        actor.setDirection(2)
        actor.startAnimation("idle/default")
        startActivity(CatChillBehavior())
    }

    private fun clearPseudoZ(it: Action) {
        actor.setPseudoZ(Float.NaN)
    }

    private fun walkToBenchAndStart(it: Action) {
        actor.startAnimation("idle/default")
        actor.setLocation(Location.BENCH)
        actor.setWorldX(15.0f)
        cat.setWorldZ(cat.arenaModel.getLevel(Location.BENCH).getZ())
        actor.setDirection(2)
        cat.trackAnimNames[0] = ""
        actor.setMovementType("walk")
        // The goal is 100 units along x from getWorldPosition(), and the cat walks there because
        // the movement type was just set to walk.
        add(GoCommand(getWorldPosition().plus(Vector2(100.0f, 0.0f))))
    }

    /**
     * Runs however the scene ends, so the cat never keeps the roof depth or the cat_roof activity.
     */
    override fun onExit() {
        actor.resetActivityState()
        actor.setPseudoZ(Float.NaN)
    }

    companion object {
        private val roofIdleAnims = Formatter.numbered("scene/on_roof/idle_a", 2, 1)
    }
}
