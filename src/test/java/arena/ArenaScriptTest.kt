/*
 * Tests how ArenaScript runs its command queue for an actor spawned by ArenaFixture, where every
 * animation lasts 1 s: plays, waits, callbacks, sub-scripts, skipping and stopping, transition
 * animations, approach detection and idle thinking. LogScript counts think steps and records
 * approaches; a shared log list records the order in which callbacks fire. The battle test checks
 * that an ArenaBattle injects AI functions that think in place of each script's own think step,
 * and that cancelling one script finishes the battle and clears the other script's AI.
 */
package arena

import action.Action
import app.command.FinishCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArenaScriptTest {
    /**
     * The log is only held here; each test passes the same list to its callbacks.
     */
    private open class LogScript(id: String, val log: MutableList<String>) : ArenaScript(id) {
        var thinks = 0
        val approached = ArrayList<String>()

        override fun onThinkStep() {
            thinks++
        }

        override fun onApproach(data: ApproachData) {
            // Recorded as "name#count", so the test sees both who came near and the approach count
            // given for that entry.
            approached.add(data.actorName + "#" + data.approachCount)
        }

        fun watch(name: String, dist: Float) {
            addApproach(ApproachData(name, dist = dist))
        }
    }

    @Test
    fun runsPlayWaitCallbackSubScriptAndFinish() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        val log = ArrayList<String>()
        val script = LogScript("main", log)
        val sub = object : LogScript("sub", log) {
            override fun onStart() {
                addCallback { log.add("sub") }
                add(FinishCommand())
            }
        }
        script.addPlay("walk/default")
        script.addCallback { log.add("played " + actor.trackAnimNames[0]) }
        script.waitThen(500) { log.add("waited") }
        script.add(sub) { log.add("sub done, cancelled=" + it.isCancelled) }
        script.add(FinishCommand())
        fixture.run(actor, script)

        // The 1 s "walk/default" play has not ended by 900 ms, so nothing is logged.
        fixture.tick(actor, 900)
        assertEquals(emptyList<String>(), log)
        // At 1100 ms the play has ended and the next callback runs.
        fixture.tick(actor, 200)
        assertEquals(listOf("played walk/default"), log)
        fixture.tick(actor, 1000)
        // The 500 ms wait ends at 1500 ms; the sub-script runs its callback and finishes, and its
        // completion callback reports that it was not cancelled.
        assertEquals(listOf("played walk/default", "waited", "sub", "sub done, cancelled=false"), log)
        assertTrue(script.isFinished)
        assertFalse(sub.isRunning)
    }

    @Test
    fun skippedCommandsAreCancelledAndTheirCallbacksSkipped() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        val log = ArrayList<String>()
        val script = LogScript("main", log)
        val cancelled = ArrayList<Action>()
        script.waitThen(1000) { log.add("first") }
        script.waitThen(1000) { log.add("second") }
        // Hooks are added before the script runs, so both queued waits report when they are
        // cancelled.
        script.getCommandQueue().pendingCommands.forEach { c -> c.onFinish.add { if (it.isCancelled) cancelled.add(it) } }
        fixture.run(actor, script)
        fixture.tick(actor, 100)
        script.skipCommands()
        // 2500 ms is well past both 1 s waits; had they not been skipped, both callbacks would
        // have run.
        fixture.tick(actor, 2500)
        assertEquals(emptyList<String>(), log)
        assertEquals(2, cancelled.size)
        // Skipping empties the queue but leaves the script running; only finish() stops it.
        assertTrue(script.isRunning)

        script.finish()
        assertFalse(script.isRunning)
        assertTrue(script.getCommandQueue().isEmpty)
    }

    @Test
    fun skippingARunningSubScriptLetsTheScriptGoOn() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        val log = ArrayList<String>()
        val script = LogScript("main", log)
        val sub = LogScript("sub", log)
        sub.waitThen(5000) { log.add("sub waited") }
        script.add(sub) { log.add("sub ended, cancelled=" + it.isCancelled) }
        fixture.run(actor, script)
        fixture.tick(actor, 100)
        assertTrue(sub.isRunning)

        script.skipCommands()
        script.addCallback { log.add("after") }
        fixture.tick(actor, 200)
        // A skipped sub-script still fires its completion callback, with cancelled set, and
        // commands added after the skip then run.
        assertEquals(listOf("sub ended, cancelled=true", "after"), log)
    }

    @Test
    fun stoppingARunningSubScriptLetsNewCommandsRun() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        val log = ArrayList<String>()
        val script = LogScript("main", log)
        val sub = LogScript("sub", log)
        sub.waitThen(5000) { log.add("sub waited") }
        script.add(sub)
        script.waitThen(100) { log.add("queued before stop") }
        fixture.run(actor, script)
        fixture.tick(actor, 100)

        script.stopScript()
        script.addCallback { log.add("after") }
        fixture.tick(actor, 200)
        assertFalse(sub.isRunning)
        // Stopping drops the running sub-script and the queued wait without running the wait's
        // callback; only the command added afterwards runs.
        assertEquals(listOf("after"), log)
    }

    @Test
    fun transitionAnimationsPlayBeforeTheNextOne() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        val script = LogScript("main", ArrayList())
        fixture.run(actor, script)
        actor.rotationAnimations.add("rotation/a")
        actor.rotationAnimations.add("rotation/b")
        var done = false
        // The first call moves from no animation to "rotation/a"; the second, to "rotation/b", is
        // expected to play the actor's "turn" animation.
        script.runTransitionAnimations("", "rotation/a", true)
        val entry = script.runTransitionAnimations("rotation/a", "rotation/b", true) { done = it }
        assertNotNull(entry)
        assertEquals(actor.resolveAnimationName("turn"), actor.trackAnimNames[0])
        // 1100 ms covers the 1 s turn animation, after which the callback gets true.
        fixture.tick(actor, 1100)
        assertTrue(done)
    }

    @Test
    fun approachFiresOncePerEntryIntoTheRadius() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        val dog = fixture.spawnActor("dog")
        actor.worldX = 0f
        actor.worldZ = 1000f
        dog.worldX = 300f
        // The dog starts 300 away, outside the 100 radius.
        dog.worldZ = 1000f
        val script = LogScript("main", ArrayList())
        script.watch("dog", 100f)
        fixture.run(actor, script)
        fixture.tick(actor, 100)
        assertEquals(emptyList<String>(), script.approached)
        // At 50 the dog enters the radius and "dog#0" is recorded; the next tick, still inside,
        // adds nothing.
        dog.worldX = 50f
        fixture.tick(actor, 100)
        fixture.tick(actor, 100)
        // Leaving the radius makes the next entry count again.
        dog.worldX = 300f
        fixture.tick(actor, 100)
        // A distance of exactly 100 counts as inside, so this entry records "dog#1".
        dog.worldX = -100f
        fixture.tick(actor, 100)
        assertEquals(listOf("dog#0", "dog#1"), script.approached)
    }

    @Test
    fun aBattleInjectsAiThatThinksForBothScripts() {
        val fixture = ArenaFixture()
        val a = fixture.spawnActor("grandpa")
        val b = fixture.spawnActor("dog")
        val sa = LogScript("a", ArrayList())
        val sb = LogScript("b", ArrayList())
        fixture.run(a, sa)
        fixture.run(b, sb)
        val thoughts = ArrayList<String>()
        // With StartMode.BOTH each side thinks; the id of the node handed in is its script's id.
        val battle = object : ArenaBattle(sa, sb, StartMode.BOTH) {
            var cleaned = false
            override fun thinkingA(n: ScriptArenaActor) {
                thoughts.add("a:" + n.id)
                // Each think queues a 200 ms wait, so within the 100 ms ticks each side thinks
                // only once.
                n.waitThen(200) {}
            }

            override fun thinkingB(n: ScriptArenaActor) {
                thoughts.add("b:" + n.id)
                n.waitThen(200) {}
            }

            override fun onBeforeStart() {
                cleaned = true
            }
        }
        battle.injectAI()
        sa.add(IdleAction())
        sb.add(IdleAction())
        fixture.tick(a, 100)
        fixture.tick(b, 100)
        assertEquals(listOf("a:a", "b:b"), thoughts)
        // the injected AI replaces the scripts' own think steps
        assertEquals(0, sa.thinks)

        // Cancelling one side is enough for the battle to end, and the other script is left with
        // no AI function.
        sa.cancel()
        assertTrue(battle.isFinished())
        assertTrue(battle.cleaned)
        assertEquals(null, sb.getAiFunc())
    }

    @Test
    fun idleScriptThinksWhenNoAiIsInjected() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        val script = LogScript("main", ArrayList())
        // With no injected AI, the idle action falls back to the script's own onThinkStep.
        script.add(IdleAction())
        fixture.run(actor, script)
        fixture.tick(actor, 100)
        assertTrue(script.thinks > 0)
    }

    @Test
    fun aCommandQueuedAheadOfTheIdleRunsBeforeAnyThinking() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        val log = ArrayList<String>()
        val script = LogScript("main", log)
        // as a cat fight's start queues the cats' approach
        script.addCallback { script.addCallback { log.add("thinks=" + script.thinks) } }
        script.add(IdleAction())
        fixture.run(actor, script)
        fixture.tick(actor, 100)
        assertEquals(listOf("thinks=0"), log)
    }
}
