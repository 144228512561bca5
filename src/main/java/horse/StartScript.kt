package horse

/** The horse's first script: it starts at a random place on its level and grazes there. */
class StartScript : HorseScript() {
    fun setup() {
        // Queues the grazing. setup must be called for the horse to graze.
        add(HorseGrazeScript())
    }

    override fun onStart() {
        // Only the placement happens on start.
        arenaActor.randomizeStart()
    }
}
