package app.village.cow

import arena.ArenaFixture
import arena.LandscapeLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CowTest {
    @Test
    fun cowComesIntoTheBackyardAndWalksAcrossIt() {
        val fixture = ArenaFixture()
        val cow = fixture.spawn(CowActor(fixture.arena), "cow")
        cow.direction = 2
        fixture.run(cow, CowWanderActivity())
        // hidden at first; the visit may wait up to 10 s before the cow comes in
        var waited = 0L
        while (!cow.isVisible && waited < 11000L) {
            fixture.tick(cow, 100)
            waited += 100
        }
        assertTrue(cow.isVisible && cow.isStarted())
        assertEquals(LandscapeLevel.Kind.BACKYARD, cow.state2)
        val start = cow.worldX
        var walked = 0L
        while (!cow.isBeyondViewport() && walked < 30000L) {
            fixture.tick(cow, 100)
            walked += 100
        }
        // it came in behind the view's left edge and walked right, out past the other one
        assertTrue(cow.isBeyondViewport())
        assertTrue(cow.worldX > start + 500f)
    }
}
