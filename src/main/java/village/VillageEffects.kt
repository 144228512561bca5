package village

/** The arena's visual effects: the debug trace of an actor's walk. */
class VillageEffects(private val arena: VillageArena) {
    fun showTrace(actor: yo.lib.mp.gl.landscape.actor.LandscapeActor, visible: Boolean) {
        // Only forwards to the arena, which keeps the traces.
        arena.setTraceVisible(actor, visible)
    }
}
