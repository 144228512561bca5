/*
 * Runs a two-actor game in which both partners' scripts queue the same clips. Each think step
 * advances the shared counter, and step picks the clip: step 0 plays the start clip, steps below
 * rounds play the default clip, and any later step plays the end clip and leaves. Places put the
 * two actors at one nav node, one on each side of it.
 */
package app.feed

import app.command.EndCommand
import app.grandma.GrandmaActor
import app.grandma.GrandmaScript
import app.grandpa.BaseScene
import app.grandpa.GrandpaActor
import arena.ArenaTarget
import arena.ScriptArenaActor
import random.RandomSource
import script.ActionEvent

/**
 * Grandpa (A) and grandma (B) play a game face to face in front of the house: both play
 * "[folder]/start", then "[folder]/default" for 3 to 7 steps, then "[folder]/end", and leave.
 * Grandpa joins the scene once grandma has arrived.
 */
open class PairPlayScene(
    private val name: String,
    private val folder: String,
    val grandpa: GrandpaActor,
    val grandma: GrandmaActor
) : TwoActorScene(grandpa, grandma) {
    /**
     * Drawn once per scene, so both actors play the same number of default steps. With rounds 3,
     * steps 0 to 3 give start, default, default, end.
     */
    private val rounds = RandomSource.nextInt(3, 8)

    override fun getName(): String = name

    override fun thinkingA(s: ScriptArenaActor) = think(s)

    override fun thinkingB(s: ScriptArenaActor) = think(s)

    private fun think(s: ScriptArenaActor) {
        advanceCounter(counter + 1)
        when {
            step == 0 -> s.addPlay("$folder/start")
            step < rounds -> s.addPlay("$folder/default")
            else -> {
                s.addPlay("$folder/end")
                s.addCallback {
                    s.arenaActor.finishActivity()
                    s.endAi()
                }
            }
        }
    }

    /**
     * Grandpa stands 60 units to the left of node 2 and grandma 60 to the right, so they are 120
     * apart.
     */
    fun GrandpaRole() = Place(-SPACING, 2, true)

    fun GrandmaRole() = Place(SPACING, 1, false)

    inner class Place(dx: Float, facing: Int, private val isGrandpa: Boolean) : ArenaTarget() {
        init {
            nodeId = NODE
            offsetX = dx
            direction = facing
            flipped = true
        }

        override fun createScript(): ActionEvent = if (isGrandpa) GrandpaPlay() else GrandmaPlay()
    }

    /** Whether [script] stays in the game: it ends once the game is over or either actor has left it. */
    private fun stays(script: ScriptArenaActor): Boolean {
        // Since && binds tighter than ||, this ends when the game is finished, or when it is
        // injected and either actor's activity is no longer this game.
        if (isFinished() || isInjected() && (!grandpa.isActivityActive(name) || !grandma.isActivityActive(name))) {
            script.add(EndCommand())
            return false
        }
        return true
    }

    inner class GrandpaPlay : BaseScene(name) {
        override fun onStart() {
            arenaActor.activity = name
        }

        override fun onThinkStep() {
            // Grandpa joins only after grandma's activity has become this game; the join goes
            // through a callback, so it runs in queue order.
            if (stays(this) && grandma.activity == name && !isInjected()) {
                addCallback { setInteraction(this@PairPlayScene) }
            }
        }
    }

    inner class GrandmaPlay : GrandmaScript(name) {
        override fun onStart() {
            arenaActor.activity = name
        }

        override fun onThinkStep() {
            // Grandma only checks whether to leave; the result is not used.
            stays(this)
        }
    }

    companion object {
        private const val NODE = 2
        private const val SPACING = 60f
    }
}

/**
 * The name doubles as the clip folder.
 */
class PattyCakeScript(grandpa: GrandpaActor, grandma: GrandmaActor) : PairPlayScene("patty_cake", "patty_cake", grandpa, grandma)

class SnowballThrowScene(grandpa: GrandpaActor, grandma: GrandmaActor) : PairPlayScene("snowball", "snowball", grandpa, grandma)
