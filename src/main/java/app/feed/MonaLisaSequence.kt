/*
 * Plays a Mona Lisa scene between grandpa as an artist (A) and grandma on the bench (B). Unlike
 * the flag-driven sequences, each think method fills its actor's whole queue in one call. A runs
 * through six idle animations with random poses between them and then a closing pose and finish,
 * while B starts, idles, waits, reacts twice and finishes.
 */
package app.feed

import app.command.ActivityStep
import app.command.FinishCommand
import app.grandma.GrandmaBenchScript
import app.grandpa.GrandpaArtistScript
import arena.ArenaBattle
import arena.ScriptArenaActor
import arena.command.NextStepCommand
import app.command.WaitAction
import random.RandomSource

class MonaLisaSequence(a: ScriptArenaActor, b: ScriptArenaActor, startNow: ArenaBattle.StartMode) :
    ArenaBattle(a, b, startNow) {

    override fun thinkingA(actor: ScriptArenaActor) {
        require(actor is GrandpaArtistScript)
        actor.enqueue(actor.AnimCommand("artist/monalisa/start"))
        // The loop reads indices 0 to 5, and the closing pose reads index 6, so poseAnims needs
        // seven entries and idleAnims needs six.
        for (i in 0..5) {
            // Each pose is shown with a one-in-three chance.
            if (RandomSource.nextInt(3) == 0) {
                actor.enqueue(actor.AnimCommand(GrandpaArtistScript.poseAnims[i]))
            }
            actor.enqueue(actor.AnimCommand(GrandpaArtistScript.idleAnims[i]))
        }
        actor.enqueue(actor.AnimCommand(GrandpaArtistScript.poseAnims[6]))
        actor.enqueue(NextStepCommand())
        actor.enqueue(actor.AnimCommand("artist/monalisa/finish"))
        // The activity step is queued after the finish animation and before the finish command
        // ends A's script.
        actor.enqueue(ActivityStep(9))
        actor.enqueue(FinishCommand())
    }

    override fun thinkingB(actor: ScriptArenaActor) {
        // If the actor is anything else, require throws IllegalArgumentException with this
        // message.
        require(actor is GrandmaBenchScript) { "grandma on bench expected" }
        val grandma = actor
        grandma.enqueue(grandma.AnimCommand("monalisa/start"))
        grandma.enqueue(grandma.AnimCommand("monalisa/idle"))
        grandma.enqueue(NextStepCommand())
        // The wait comes after B's step command, so both reactions play only once it has elapsed.
        grandma.enqueue(WaitAction(3000L))
        grandma.enqueue(grandma.AnimCommand("monalisa/reaction"))
        grandma.enqueue(grandma.AnimCommand("monalisa/reaction"))
        grandma.enqueue(FinishCommand())
    }
}
