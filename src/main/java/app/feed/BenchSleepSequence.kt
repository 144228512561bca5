/*
 * Plays a fixed bench sleep sequence in one think call per side. A (grandpa) steps through four
 * sleep animations and a finish animation, and B (grandma) steps through four wake-up animations,
 * each followed by a step command and ending in a finish command. A callback that reads A's worldZ
 * keeps B drawn just in front of A.
 */
package app.feed

import app.command.FinishCommand
import app.grandma.GrandmaBenchScript
import app.grandpa.GrandpaBenchScene
import arena.ArenaBattle
import arena.ScriptArenaActor
import arena.command.NextStepCommand
import action.Action
import task.ActionEvent

class BenchSleepSequence(a: ScriptArenaActor, b: ScriptArenaActor, startNow: ArenaBattle.StartMode) :
    ArenaBattle(a, b, startNow) {

    override fun onBeforeStart() {
        b.arenaActor.setPseudoZ(Float.NaN)
    }

    override fun thinkingA(actor: ScriptArenaActor) {
        require(actor is GrandpaBenchScene)
        // Indices 0 to 3 are read, so sleepAnims needs at least four entries, and the same holds
        // for wakeUpAnimations below.
        for (i in 0..3) {
            actor.enqueue(actor.AnimCommand(GrandpaBenchScene.sleepAnims[i]))
            actor.enqueue(NextStepCommand())
        }
        actor.enqueue(actor.AnimCommand("bench/bench_sleep_finish"))
        actor.enqueue(NextStepCommand())
        actor.enqueue(FinishCommand())
    }

    override fun thinkingB(actor: ScriptArenaActor) {
        actor.addCallback { applySleepZ(actor, this, it) }
        require(actor is GrandmaBenchScript)
        for (i in 0..3) {
            actor.enqueue(actor.AnimCommand(GrandmaBenchScript.wakeUpAnimations[i]))
            actor.enqueue(NextStepCommand())
        }
        // After its loop, B queues one more step command with no animation before it, and A queues
        // its finish animation in that place.
        actor.enqueue(NextStepCommand())
        actor.enqueue(FinishCommand())
    }

    // Draws this actor just in front of the other one.
    private fun applySleepZ(actor: ScriptArenaActor, it: BenchSleepSequence, event: Action) {
        // For example, an A worldZ of 120 gives B a pseudo Z of 121.
        actor.arenaActor.setPseudoZ(it.a.arenaActor.worldZ + 1f)
    }
}
