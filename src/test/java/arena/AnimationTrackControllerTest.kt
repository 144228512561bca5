package arena

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.AnimationOptions

@RunWith(RobolectricTestRunner::class)
class AnimationTrackControllerTest {
    /**
     * A bare script, used only to reach its track helper.
     */
    private class Script : ArenaScript("tracks")

    @Test
    fun playsReusesQueuesAndMixesOnTracks() {
        val fixture = ArenaFixture()
        val started = ArrayList<SpineTrackEntry?>()
        val actor = fixture.spawn(object : ArenaActor(fixture.arena) {
            override fun onAnimationStarted(track: Int, options: AnimationOptions, entry: SpineTrackEntry?) {
                started.add(entry)
            }
        }, "grandpa")
        val script = Script()
        fixture.run(actor, script)
        val tracks = script.getScriptHelper()

        val a = tracks.play(0, "idle/a")!!
        /**
         * On an empty track the hook receives a null entry.
         */
        assertEquals(null, started.last())
        // the first animation of a track is not mixed
        assertEquals(0f, a.mixDuration, 0f)
        // the same looping animation keeps its entry
        assertSame(a, tracks.play(0, "idle/a"))

        val b = tracks.playAnimation(0, AnimationOptions("idle/b", true, false))!!
        assertNotSame(a, b)
        // the hook hears the entry that was replaced, so an actor (the horse's hooves) tells a new
        // entry, now in trackEntries, from a reused one
        assertSame(a, started.last())
        /**
         * A different animation on a busy track is mixed over 0.25 s.
         */
        assertEquals(0.25f, b.mixDuration, 0f)
        assertEquals("idle/b", actor.trackAnimNames[0])

        /**
         * Even queued, the new entry is what trackEntries holds for track 0.
         */
        val queued = tracks.playAnimation(0, AnimationOptions("idle/c", false, true, false))!!
        assertSame(queued, actor.trackEntries[0])
        assertTrue(tracks.hasAnimation(0))
        /**
         * stop leaves the track empty, so hasAnimation turns false.
         */
        tracks.stop(0)
        assertFalse(tracks.hasAnimation(0))
    }
}
