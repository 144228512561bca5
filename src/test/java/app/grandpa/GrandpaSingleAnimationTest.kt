/*
 * Checks the head track of GrandpaSingleAnimation on a lone grandpa from ArenaFixture. With
 * sleigh/idle the head turns at random forward, and finish clears both tracks. With any other clip
 * the head controller stays off.
 */
package app.grandpa

import animation.HeadAnimations
import arena.ArenaFixture
import character.HeadController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GrandpaSingleAnimationTest {
    @Test
    fun sleighIdlePlaysWithTheHeadTurningAndFinishClearsTheTracks() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        val scene = GrandpaSingleAnimation("sleigh/idle")
        fixture.run(actor, scene)
        fixture.tick(actor, 200)

        assertEquals("sleigh/idle", actor.trackAnimNames[0])
        assertEquals(HeadController.Mode.RANDOM_FORWARD, scene.getHeadController().getMode())
        val head = actor.trackAnimNames[HeadController.TRACK]
        assertTrue(head in HeadAnimations.names())
        // Only the second head clip rests 7 to 14 s; the others are followed within 1 s.
        val delay = scene.getHeadAnimationDelay(head)
        if (head == HeadAnimations.names()[1]) assertTrue(delay in 7f..14f) else assertEquals(1f, delay)
        // The delay depends on the name passed, not on what is playing, so the first clip always
        // gives 1 s.
        assertEquals(1f, scene.getHeadAnimationDelay(HeadAnimations.names()[0]))

        scene.finish()
        assertEquals(HeadController.Mode.NONE, scene.getHeadController().getMode())
        // finish leaves empty strings, not nulls, on the body track and on HeadController.TRACK.
        assertEquals("", actor.trackAnimNames[0])
        assertEquals("", actor.trackAnimNames[HeadController.TRACK])
    }

    @Test
    fun otherClipsKeepTheHeadStill() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        val scene = GrandpaSingleAnimation("fishing/idle")
        fixture.run(actor, scene)
        // 3000 ms is past the 1 s follow-up delay checked in the test above.
        fixture.tick(actor, 3000)

        assertEquals("fishing/idle", actor.trackAnimNames[0])
        assertEquals(HeadController.Mode.NONE, scene.getHeadController().getMode())
        // This passes whether the head entry is null or empty.
        assertNotEquals(true, actor.trackAnimNames[HeadController.TRACK]?.isNotEmpty())
    }
}
