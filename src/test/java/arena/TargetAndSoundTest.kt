/*
 * Places an actor with ArenaTarget in its different forms and checks the resulting position,
 * facing and level. The sound test then shows that a sound played from the actor gets its pan and
 * volume from the actor's position at the last frame. Targets are applied directly with applyTo,
 * so no script or ticking is involved.
 */
package arena

import geom.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TargetAndSoundTest {
    @Test
    fun targetPlacesAndFacesTheActor() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        actor.worldX = 0f
        actor.worldZ = 1000f

        val node = ArenaTarget().apply { nodeId = 2; setOffset(Vector2(10f, 5f)) }
        node.applyTo(actor)
        // The offset (10, 5) lands the actor at (210, 1005), so node 2 itself sits at x 200 and
        // depth 1000.
        assertEquals(210f, actor.worldX, 0.001f)
        assertEquals(1005f, actor.worldZ, 0.001f)
        // came from the left of the point: faces right
        assertEquals(2, actor.direction)

        // The side slots lie at 100 - 20 = 80 and 100 + 20 = 120. From x 300 the nearer slot is
        // 120, so the actor ends up facing back toward the point.
        val side = ArenaTarget(100f, 1200f).apply { sideOffsets = arrayOf(-20f, 20f) }
        actor.worldX = 300f
        assertFalse(side.isApproaching(actor))
        side.applyTo(actor)
        // the nearer side slot is the right one, facing left
        assertEquals(120f, actor.worldX, 0.001f)
        assertEquals(1200f, actor.worldZ, 0.001f)
        assertEquals(1, actor.direction)

        // A target built with a level kind puts the actor's level in state2.
        val level = ArenaTarget(0f, LandscapeLevel.Kind.BACKYARD)
        level.applyTo(actor)
        assertEquals(LandscapeLevel.Kind.BACKYARD, actor.state2)
        // a target with only a level switches the actor onto it where it stands
        actor.worldX = 30f
        ArenaTarget().apply { levelId = LandscapeLevel.Kind.ROAD }.applyTo(actor)
        assertEquals(LandscapeLevel.Kind.ROAD, actor.state2)
        assertEquals(30f, actor.worldX, 0.001f)
        assertEquals(1000f, actor.worldZ, 0.001f)

        // A fixed target only sets the facing, and it reports itself as not explicit.
        val hold = ArenaTarget.FixedTarget().apply { direction = 2 }
        actor.worldX = 50f
        hold.applyTo(actor)
        assertEquals(2, actor.direction)
        assertFalse(hold.isExplicit)
    }

    @Test
    fun soundIsPannedAndFadedByPosition() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        actor.worldX = 0f
        actor.worldZ = 700f
        // A frame is run after each move so the sound player picks up the actor's new position
        // before the sound is played.
        fixture.frame()
        val centre = actor.soundPlayer.playSound("village/bell")
        assertEquals(0f, centre.getPan(), 0.05f)
        assertEquals(0.5f, centre.getVolume(), 0.05f)

        actor.worldX = 200f
        actor.worldZ = 1240f
        fixture.frame()
        val far = actor.soundPlayer.playSound("village/bell")
        // Moving right and deeper pans the sound right and cuts the volume below 40% of the centre
        // value.
        assertTrue(far.getPan() > 0.1f)
        assertTrue(far.getVolume() < centre.getVolume() * 0.4f)
    }
}
