package horse

import app.grandpa.VillageFixture
import geom.Direction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import spine.actor.SpineActor

@RunWith(RobolectricTestRunner::class)
class HorseCartTest {
    @After
    fun tearDown() = VillageFixture.disposeAll()

    @Test
    fun grandpaDrivesTheCartAlongTheRoad() {
        val village = VillageFixture("summer")
        val arena = village.arena
        assertTrue(arena.doSpecialEvent("cart"))
        village.tick(500)
        val horse = arena.horse
        assertTrue(horse.currentScript is HorseCartScript)
        // the cart carries grandpa (drawn in its slot) and the horse (in its shafts)
        val cart = arena.container.getChildByNameOrNull("cart") as SpineActor?
        assertNotNull(cart)
        assertFalse(arena.grandpa.isVisible)
        assertFalse(horse.isVisible)
        val start = horse.worldX
        village.tick(3000)
        // it comes in along the road the way it faces, the cart with it
        assertTrue((horse.worldX - start) * Direction.sign(horse.direction) > 50f)
        assertEquals(horse.worldX, cart!!.worldX, 0.001f)
    }
}
