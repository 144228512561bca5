/*
 * Runs one case per row: each row pairs a special event id with the simple class name of a script,
 * or the name of a clip, that must show up once the village arena fires that event. Each case
 * switches test mode on, builds a VillageFixture, records the senders of "appear" events, fires
 * the event and ticks for up to 10 s. On each tick it collects the script, subscript and body clip
 * of every SpineActor in the arena content, until the expected name appears. The row whose name is
 * "-" passes without any name being found. After each case the fixtures are disposed and test mode
 * is switched off.
 */
package village

import app.grandpa.VillageFixture
import arena.EventBus
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.annotation.Config
import spine.actor.SpineActor

/** Each special event starts its named scene (seen by the class of the scripts that start, or its clip); "2" only logs. */
@RunWith(ParameterizedRobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.AppContext"])
class VillageSpecialEventTest(private val id: String, private val scene: String) {
    companion object {
        /**
         * Each entry is split on its single space into a two-element array, which fills the
         * constructor's id and scene in that order. The cats' fight row names a clip path rather
         * than a class, so only the clip names gathered below can match it.
         */
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun rows() = ("gorynych DragonScript,snowman GrandpaSnowmanScene,sparrow BirdScript,sunbathe GrandpaSunbatheScene," +
            "artist GrandpaArtistScript,bucket GrandpaWell,dragon DragonScript,guitar BenchActivity,test_cat CatTestScene," +
            "test_cow CowScript,test_dog Script,ufo_alien UfoAlienScript,tractor TractorScript," +
            "test_grandpa GrandpaWalkAroundHouseScene,pigeon BirdScript,scythe GrandpaMowScene,swings SceneScript," +
            "firefly ButterflyScript,grandma_cat_play SceneScript,tamburin GrandpaShamanScene,ufo_cat CatWanderScript," +
            "ufo_cow CowScript,ufo_dog DogScript,patty_cake SceneScript,dragonfly DragonflyScript,pullups PullupsScene," +
            "1 CritterScript,2 -,axe GrandpaWoodcutterScene,bug BugScript,cat CatWanderScript,cow GoToXScript," +
            "cup GrandpaCoffeeScene,dog DogScript,ski GrandpaSkiScene,butterfly ButterflyScript,bone DogDigScript," +
            "book BenchActivity,clew SceneDefScript,crow BirdScript,duck DuckActivity,fish FishingScene,kite KiteActivity," +
            "milk WaitCowOnTarget,mona GrandpaArtistScript,swim GrandpaSwimScene,tree GrandpaAppleTree," +
            "yoga GrandpaWorkoutScene,bench BenchActivity,horse GoToXScript,mouse MouseScript,photo SceneScript," +
            "spade SpadeActivity,stork StorkMateScript,sugar DogRole,turns GrandpaWalkAroundHouseScene,witch WitchScript," +
            "baba_yaga YagaScript,grandma GrandmaWanderScript,grandpa GrandpaWander,ufo_flight UfoFlightScript," +
            "balalayka BenchActivity,snowball SceneScript,mushroom MushroomActivity,dog_play DogRole," +
            "stork_baby StorkBabyScript,ufo_grandpa GrandpaScript,workout GrandpaWorkoutScene,sausage DogRole," +
            "grandma_yoga GrandmaYogaScene,cart HorseCartScript,test_grandma GrandmaTestScript,test_horse DefaultScript,skating SkatingActivity,sleigh GrandpaPigSledding," +
            "pig_chase GrandpaPigPursuitScene,cat_roof CatRoofLifeScene,cat_boots CatInBootsScript,cat_fight scene/cats_fight/start,horse_run WalkThroughActivity")
            .split(",").map { it.split(" ").toTypedArray<Any>() }
    }

    /**
     * JUnit runs this after every case, whether it passed or failed, so test mode is never left on
     * for a later class.
     */
    @After
    fun dispose() {
        VillageFixture.disposeAll()
        util.Debug.isTestMode = false
    }

    @Test
    fun startsItsScene() {
        // no life: only the event's scripts start
        util.Debug.isTestMode = true
        val village = VillageFixture()
        val started = ArrayList<String>()
        // The cast assumes every "appear" payload is an EventBus.Event with a non-null sender.
        // Only the sender's simple class name is kept, which is what the scene column is written
        // in.
        village.arena.eventBus.addListener("appear", object : EventBus.Listener {
            override fun onEvent(event: Any?) {
                started.add((event as EventBus.Event).sender!!.javaClass.simpleName)
            }
        })
        // The arena must accept the id, "2" included, even though nothing is then looked for in
        // that row.
        assertTrue(village.arena.specialEvent(id))
        // within 10 s: the cat in boots first walks to its place
        village.runUntil(10_000) {
            // Every tick rescans all actors, so started fills with repeats and empty strings; only
            // whether the expected name is in it matters.
            for (actor in village.arena.content.children.filterIsInstance<SpineActor>()) {
                actor.script?.let { started.add(it.javaClass.simpleName); started.add(it.subScript?.javaClass?.simpleName ?: "") }
                started.add(actor.trackAnimNames[0] ?: "") // the cats' fight has no script of its own
            }
            // For "-" this is true from the start.
            scene == "-" || scene in started
        }
        // The message lists everything gathered, so a failure shows what did start instead.
        assertTrue("$started", scene == "-" || scene in started)
    }
}
