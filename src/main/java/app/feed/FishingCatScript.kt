package app.feed

import arena.ArenaBattle
import arena.ScriptArenaActor
import random.RandomSource

/**
 * The cat (A) steals from grandpa's fish bucket while he fishes (B): it takes a fish, and is
 * either caught at it or eats the fish, then both go back to what they were doing. Grandpa keeps
 * fishing throughout, so only the cat's queue is taken over.
 */
class FishingCatScript(cat: ScriptArenaActor, fisher: ScriptArenaActor) : ArenaBattle(cat, fisher, StartMode.A) {
    /**
     * Drawn once per scene: a 50% chance the cat is caught.
     */
    private val busted = RandomSource.nextFloat() < 0.5f
    private var stolen = false

    override fun thinkingA(n: ScriptArenaActor) {
        // The whole sequence is queued on the first call only.
        if (stolen) return
        stolen = true
        n.addPlay("grandpa/fisher/fishing_steal")
        n.addPlay(if (busted) "grandpa/fisher/fishing_busted" else "grandpa/fisher/eat_fish")
        n.addCallback { n.endAi() }
    }

    override fun thinkingB(n: ScriptArenaActor) {
        // Grandpa's queue is handed back at once.
        n.endAi()
    }
}
