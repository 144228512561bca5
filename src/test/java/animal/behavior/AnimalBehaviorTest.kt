package animal.behavior

import arena.ArenaFixture
import arena.ArenaTarget
import arena.LandscapeLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnimalBehaviorTest {
    @Test
    fun transitionPlaysTheLevelAnimationThenChangesLevel() {
        val fixture = ArenaFixture()
        val cat = fixture.spawnAnimal("cat")
        cat.setState(LandscapeLevel.Kind.ROAD)
        // The cat starts on the road level, so the transition takes it to the backyard.
        val transition = TransitionActivity(4)
        fixture.run(cat, transition)
        // After 100 ms the level's motion clip plays, but the level has not changed yet.
        fixture.tick(cat, 100)
        assertEquals("motion/down", cat.trackAnimNames[0])
        assertEquals(LandscapeLevel.Kind.ROAD, cat.state2)
        // After 1300 ms in all, the cat is on the backyard level at its depth of 1500.
        fixture.tick(cat, 1200)
        assertEquals(LandscapeLevel.Kind.BACKYARD, cat.state2)
        assertEquals(1500f, cat.worldZ, 0.001f)
        // and the transition is over, so the walk that started it goes on
        assertFalse(transition.isRunning)
    }

    @Test
    fun stopPointLiesBetweenTheAnimalAndAFarTarget() {
        val fixture = ArenaFixture()
        val cat = fixture.spawnAnimal("cat")
        cat.worldX = 0f
        cat.worldZ = 1000f
        // Direction 2 faces towards growing x.
        cat.direction = 2
        val script = TransitionActivity(4)
        script.actor = cat
        val calculator = StopPointCalculator(script)
        // Node 2 lies at (200, 1000), so with these offsets the target sits at (3200, 1400).
        val far = ArenaTarget().apply { nodeId = 2; offsetX = 3000f; offsetZ = 400f }
        var stops = 0
        // The stop is random and may be null, so twenty tries are made and at least one stop is
        // required.
        repeat(20) {
            val stop = calculator.computeStopPoint(far)
            if (stop != null) {
                stops++
                assertTrue(stop.fixedX in 50f..2000f)
                // z follows the line from the animal to the target (3200, 1400)
                assertEquals(1000f + stop.fixedX / 3200f * 400f, stop.fixedZ, 0.01f)
                assertTrue(stop.locked && stop.autoResolve)
            }
        }
        assertTrue(stops > 0)
        // also behind the animal, and for a target given by its x alone; a near one is gone to at once
        val behind = ArenaTarget(-3000f, LandscapeLevel.Kind.ROAD)
        assertTrue((1..20).mapNotNull { calculator.computeStopPoint(behind) }.all { it.fixedX in -2000f..-50f })
        // Within reach, a target is gone to at once, with no stop, whether it is given as a point
        // or by x alone.
        assertNull(calculator.computeStopPoint(ArenaTarget(100f, 1000f)))
        assertNull(calculator.computeStopPoint(ArenaTarget(100f, LandscapeLevel.Kind.ROAD)))
        // a target held in place: the stop lies ahead, short of the view's side
        val side = cat.getViewportSideWorldX(2)
        assertTrue((1..20).mapNotNull { calculator.computeStopPoint(ArenaTarget.FixedTarget()) }.all { it.fixedX in 50f..side })
    }

    @Test
    fun walkThroughEntersFromBehindTheViewportInTheHorseGait() {
        val fixture = ArenaFixture()
        val horse = fixture.spawnAnimal("horse")
        horse.setState(LandscapeLevel.Kind.ROAD)
        horse.direction = 2
        // Taken before the run, while the horse stands where it was spawned.
        val edge = horse.getOffViewportWorldX(1)
        fixture.run(horse, WalkThroughActivity("canter"))
        // One frame places the horse at its start.
        fixture.frame()
        // 200 further back than just off the left edge, walking right at 200 per second
        val start = horse.worldX
        assertEquals(edge - 200f, start, 4f)
        assertEquals("canter/default", horse.trackAnimNames[0])
        // One second at 200 per second moves it 200 to the right.
        fixture.tick(horse, 1000)
        assertEquals(start + 200f, horse.worldX, 4f)
    }
}
