package app.feed

import app.grandpa.VillageFixture
import app.grandma.GrandmaBenchScript
import app.grandpa.GrandpaBenchScene
import arena.ArenaActor
import arena.ArenaScript
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.annotation.Config
import village.VillageArena
import village.cat.CatGrandmaScript

/**
 * Each two-actor scene, started as the village starts it (grandpa in the house): both actors are taken over by it and
 * seen while they play it, then freed at its end, and both go on living.
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
// The app clock follows the test's frames, so the scripts' thinking is paced as in the app.
@Config(instrumentedPackages = ["app.AppContext"])
class TwoActorSceneTest(
    private val name: String,
    private val season: String,
    private val start: (VillageArena) -> Unit,
    private val actors: (VillageArena) -> Pair<ArenaActor, ArenaActor>,
) {
    companion object {
        /**
         * The array order must match the constructor's parameters.
         */
        private fun row(name: String, season: String, start: (VillageArena) -> Unit, actors: (VillageArena) -> Pair<ArenaActor, ArenaActor>) =
            arrayOf(name, season, start, actors)

        /**
         * The scene starts only if the village accepts the event; summer unless given.
         */
        private fun event(id: String, season: String = "summer", actors: (VillageArena) -> Pair<ArenaActor, ArenaActor>) =
            row(id, season, { assertTrue(it.specialEvent(id)) }, actors)

        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun scenes(): List<Array<Any>> = listOf(
            event("photo") { it.grandpa to it.grandma },
            event("swings") { it.grandpa to it.grandma },
            event("patty_cake") { it.grandpa to it.grandma },
            event("snowball", "winter") { it.grandpa to it.grandma },
            event("sausage") { it.grandpa to it.dog },
            event("dog_play") { it.grandpa to it.dog },
            event("mona") { it.grandpa to it.grandma },
            event("milk") { it.grandma to it.cow },
            event("clew") { it.grandma to it.cat },
            event("grandma_cat_play") { it.grandma to it.cat },
            // Grandma on her bench asks grandpa on his to doze with her.
            row("bench sleep", "summer", { it.grandma.runScript(GrandmaBenchScript()); it.grandpa.runActivity(GrandpaBenchScene()) }) { it.grandpa to it.grandma },
            // The cat asks grandma on her bench to pet it.
            row("cat pet", "summer", { it.grandma.runScript(GrandmaBenchScript()); it.cat.runScript(CatGrandmaScript()) }) { it.cat to it.grandma },
        )
    }

    /**
     * In these the actors stay in their own bench scripts after the scene.
     */
    private val onTheirBench = setOf("bench sleep", "cat pet")

    @After
    fun disposeVillages() {
        // Each row builds its own village; disposing them keeps rows from affecting each other.
        VillageFixture.disposeAll()
    }

    private fun ArenaActor.scriptNow(): ArenaScript? = getCurrentScript() as? ArenaScript

    @Test
    fun bothActorsAreTakenOverThenFreed() {
        val village = VillageFixture(season)
        val arena = village.arena
        // Hidden as if in the house, as the village starts these scenes.
        arena.grandpa.isVisible = false // in the house
        start(arena)
        val (actorA, actorB) = actors(arena)
        var taken: Pair<ArenaScript, ArenaScript>? = null
        // Up to 120 s for both actors to be taken.
        village.runUntil(120_000) {
            val a = actorA.scriptNow()
            val b = actorB.scriptNow()
            // Taken once both run scripts with an AI function.
            if (a != null && b != null && a.getAiFunc() != null && b.getAiFunc() != null) taken = a to b
            taken != null
        }
        val (a, b) = checkNotNull(taken) { "$name took both actors" }
        val scene = arena.interactionController.currentInteraction
        // a couple scene drawn meanwhile is refused: grandpa's scene goes on (the portrait is grandma's answer to him)
        if (actorA === arena.grandpa && name !in onTheirBench && name != "mona") {
            assertTrue(arena.specialEvent("photo"))
            village.tick(50)
            assertTrue("$name gave way to the photo", a.getAiFunc() != null && b.getAiFunc() != null)
        }
        // seen while both play it (the cat is drawn in grandma's arms when petted)
        val hidden = HashSet<String>()
        village.runUntil(600_000) {
            // The cat is left out: it is drawn in grandma's arms when petted.
            if (a.getAiFunc() != null && b.getAiFunc() != null) hidden += listOf(actorA, actorB).filter { it !== arena.cat && !it.isVisible }.map { it.name }
            a.getAiFunc() == null && b.getAiFunc() == null
        }
        assertTrue("$name freed both", a.getAiFunc() == null && b.getAiFunc() == null)
        assertTrue("$name hid $hidden", hidden.isEmpty())
        // then both leave the scene's scripts (those on the benches stay in their own), and the village holds the scene no more
        val left = { name in onTheirBench || actorA.getCurrentScript() !== a && actorB.getCurrentScript() !== b }
        // Over once the controller holds no interaction, or a different one.
        val over = { scene == null || arena.interactionController.currentInteraction !== scene }
        village.runUntil(30_000) { left() && over() }
        assertTrue("$name: ${arena.interactionController.currentInteraction}", over())
        assertTrue("$name left", left())
        // and those the village started go on living, each running a script within a minute (the cow's wander is its own)
        val living = { name in onTheirBench || listOf(actorA, actorB).all { it === arena.cow || it.getCurrentScript()?.isRunning == true } }
        village.runUntil(60_000, living)
        assertTrue("$name: ${actorA.getCurrentScript()}, ${actorB.getCurrentScript()}", living())
    }
}
