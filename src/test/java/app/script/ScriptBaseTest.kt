/*
 * Runs ScriptBase subclasses on actors from ArenaFixture in 50 ms ticks and records the clips
 * shown on an actor's first animation track. The cases cover the run, loop and end phases of a
 * plain script, the loop count and chance of LoopingScript, and FishingCatScript taking over two
 * running scripts by injecting AI functions until both are freed.
 */
package app.script

import app.feed.FishingCatScript
import arena.ArenaActor
import arena.ArenaFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.nativeland.village.LoopingScript

@RunWith(RobolectricTestRunner::class)
class ScriptBaseTest {
    /** Runs [script] on [actor] for up to [ms], noting each new clip on the body track. */
    private fun ArenaFixture.play(actor: ArenaActor, script: ScriptBase, ms: Long = 20_000): List<String> {
        val clips = ArrayList<String>()
        run(actor, script)
        var left = ms
        while (left > 0 && script.isRunning) {
            tick(actor, 50)
            actor.trackAnimNames[0]?.let { if (it.isNotEmpty() && clips.lastOrNull() != it) clips.add(it) }
            left -= 50
        }
        return clips
    }

    @Test
    fun runLoopsUntilCompleteThenEndsAndFinishes() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandma")
        var loops = 0
        val script = object : ScriptBase("test") {
            override fun run() = playAnimation("start")
            override fun loop() {
                playAnimation("loop_$loops")
                // complete is called from the second loop, so two loop clips play before end.
                if (++loops == 2) complete()
            }
            override fun end() = playAnimation("end")
        }
        assertEquals(listOf("start", "loop_0", "loop_1", "end"), fixture.play(actor, script))
        assertTrue(script.isFinished)
    }

    @Test
    fun loopingScriptLoopsItsCountAndEndsWhenTheChanceFails() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandma")
        val script = object : LoopingScript() {
            init {
                // Three loops and a zero loop chance, so no further loops follow the count.
                setLoopCount(3)
                setLoopChance(0f)
            }
            override fun loop() = playAnimation("idle")
            override fun end() = playAnimation("end")
        }
        val clips = fixture.play(actor, script)
        assertTrue(script.isFinished)
        assertEquals("end", clips.last())
        // three one-second idles, then the end clip
        val seconds = script.getElapsedSeconds().toInt()
        assertTrue("$seconds s", seconds in 3..6)
    }

    @Test
    fun fishingCatBattleTakesBothScriptsOverAndFreesThemAtItsEnd() {
        val fixture = ArenaFixture()
        val catActor = fixture.spawnActor("cat")
        val fisherActor = fixture.spawnActor("grandpa")
        val cat = object : ScriptBase("cat") {}
        val fisher = object : ScriptBase("fisher") {}
        fixture.run(catActor, cat)
        fixture.run(fisherActor, fisher)
        val battle = FishingCatScript(cat, fisher)
        // injectAI gives each script an AI function; the battle is over when both are null again.
        battle.injectAI()
        assertNotNull(cat.getAiFunc())
        assertNotNull(fisher.getAiFunc())
        val clips = ArrayList<String>()
        var left = 10_000L
        // Ticks only the cat's actor, for at most 10 s, and records clips from the cat's first
        // track.
        while (left > 0 && (cat.getAiFunc() != null || fisher.getAiFunc() != null)) {
            fixture.tick(catActor, 50)
            catActor.trackAnimNames[0]?.let { if (it.isNotEmpty() && clips.lastOrNull() != it) clips.add(it) }
            left -= 50
        }
        assertNull(cat.getAiFunc())
        assertNull(fisher.getAiFunc())
        assertEquals("grandpa/fisher/fishing_steal", clips.first())
        // The battle may end either way, busted or eating the fish.
        assertTrue(clips.last() in listOf("grandpa/fisher/fishing_busted", "grandpa/fisher/eat_fish"))
    }
}
