/*
 * Runs a two-call bench nap between grandpa actor A and grandma actor B. B's first think queues
 * falling asleep and several idle loops, and its second queues waking and finishing. Two private
 * flags carry state between calls: sleepStarted picks B's branch, and wokeUp, set on B's second
 * call, switches A from queuing a wake-up command to finishing.
 */
package app.feed

import app.command.FinishCommand
import app.grandma.GrandmaBenchScript
import app.grandpa.GrandpaBenchScene
import arena.ArenaBattle
import arena.ScriptArenaActor
import random.RandomSource
import action.Action
import task.ActionEvent

class BenchSleepRun(a: ScriptArenaActor, b: ScriptArenaActor, startNow: ArenaBattle.StartMode) :
    ArenaBattle(a, b, startNow) {

    private var wokeUp = false
    private var sleepStarted = false

    override fun onBeforeStart() {
        a.arenaActor.setPseudoZ(Float.NaN)
    }

    override fun thinkingA(actor: ScriptArenaActor) {
        require(actor is GrandpaBenchScene)
        // A new callback is added on every call, and each one keeps A's draw depth tied to B's
        // current worldZ.
        actor.addCallback { applySleepZ(actor, this, it) }
        if (wokeUp) {
            actor.enqueue(FinishCommand())
        } else {
            actor.enqueue(actor.WakeUpCommand())
        }
    }

    override fun thinkingB(actor: ScriptArenaActor) {
        require(actor is GrandmaBenchScript)
        if (sleepStarted) {
            actor.enqueue(actor.AnimCommand("bench/sleep_finish"))
            actor.enqueue(FinishCommand())
            wokeUp = true
        } else {
            actor.enqueue(actor.AnimCommand("bench/sleep_start"))
            val loops = RandomSource.nextInt(5, 7)
            // The range is inclusive, so a draw of 5 queues six idle animations after the start
            // animation.
            for (i in 0..loops) {
                actor.enqueue(actor.AnimCommand("bench/sleep_idle"))
            }
            sleepStarted = true
        }
    }

    // Draws this actor just in front of the other one.
    private fun applySleepZ(actor: ScriptArenaActor, it: BenchSleepRun, event: Action) {
        // For example, a B worldZ of 200 gives A a pseudo Z of 201.
        actor.arenaActor.setPseudoZ(it.b.arenaActor.worldZ + 1f)
    }
}
