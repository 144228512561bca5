/*
 * Checks how a landscape level derives free horizontal ranges from its obstructions inside the
 * viewport width at its depth. It also checks how a level interpolates height along a two-point
 * profile and turns that profile into nonzero-length segment actors. Each test builds an
 * ArenaFixture with the levels first, which gives them the viewport and world size the level
 * queries use. The last test looks levels up by kind, by name and by neighbour within a level
 * list.
 */
package arena

import common.FloatRange
import geom.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LandscapeLevelTest {
    /**
     * Turns ranges into start/end pairs so that whole lists can be compared by value.
     */
    private fun ranges(list: Array<FloatRange>) = list.map { it.start to it.end }

    @Test
    fun findsVacantRangesBetweenObstructions() {
        val level = TestLevel(LandscapeLevel.Kind.ROAD, 1000f, arrayOf(FloatRange(-300f, -100f), FloatRange(0f, 50f)))
        ArenaFixture(TestLevels(arrayOf(level)))
        // the viewport at depth 1000 spans -400..400
        assertEquals(listOf(-400f to -300f, -100f to 0f, 50f to 400f), ranges(level.findVacantXRanges()))
        // With a minimum width of 150, only 50..400 (350 wide) is kept. The ranges -400..-300 and
        // -100..0 are each 100 wide and drop out.
        assertEquals(listOf(50f to 400f), ranges(level.findVacantXRanges(150f)))
        assertTrue(level.isVacant(FloatRange(100f, 200f)))
        assertFalse(level.isVacant(FloatRange(-150f, -50f)))
        // A range that runs past the viewport edge at 400 counts as not vacant, even though no
        // obstruction covers it.
        assertFalse(level.isVacant(FloatRange(300f, 500f)))
    }

    @Test
    fun anObstructionInsideThePreviousOneLeavesNoOverlappingRange() {
        val level = TestLevel(LandscapeLevel.Kind.ROAD, 1000f, arrayOf(FloatRange(-300f, 100f), FloatRange(-200f, -100f)))
        ArenaFixture(TestLevels(arrayOf(level)))
        // The second obstruction lies wholly inside the first, so no gap opens between them and
        // only the two outer gaps remain.
        assertEquals(listOf(-400f to -300f, 100f to 400f), ranges(level.findVacantXRanges()))
    }

    @Test
    fun buildsOneSegmentPerProfileStepAndInterpolatesHeight() {
        val level = TestLevel(LandscapeLevel.Kind.ROAD, 1000f)
        val fixture = ArenaFixture(TestLevels(arrayOf(level)))
        fixture.landscape.worldWidth = 2000f
        level.profile = arrayOf(Vector2(-200f, 1000f), Vector2(200f, 1200f))
        // At x 0, halfway between the profile points x -200 and x 200, height is (1000 + 1200) / 2
        // = 1100. Outside the profile the end heights are held.
        assertEquals(1100f, level.heightAt(0f), 0.001f)
        assertEquals(1000f, level.heightAt(-500f), 0.001f)
        assertEquals(1200f, level.heightAt(500f), 0.001f)
        val actors = level.createActors()
        // seed (0, base) ... each projected point once ... world width: no zero-length segment
        val lengths = actors.map { (it.content as rs.lib.mp.pixi.SegmentShape).let { s -> s.end.sub(s.start).length() } }
        assertTrue(lengths.toString(), lengths.all { it > 0f })
    }

    @Test
    fun findsLevelsByIdNameAndNeighbour() {
        val fixture = ArenaFixture()
        val road = fixture.levels.getLevel(LandscapeLevel.Kind.ROAD)
        val yard = fixture.levels.getLevel(LandscapeLevel.Kind.BACKYARD)
        assertSame(yard, fixture.levels.findLevelByName("BACKYARD"))
        assertNull(fixture.levels.findLevel(LandscapeLevel.Kind.TREE))
        // From ROAD the neighbour asked for with 4 is the backyard, while asking with 3 gives
        // none. From the backyard, 3 gives the road back.
        assertSame(yard, LevelList.findAdjacentLevel(fixture.levels.levels, LandscapeLevel.Kind.ROAD, 4))
        assertSame(road, LevelList.findAdjacentLevel(fixture.levels.levels, LandscapeLevel.Kind.BACKYARD, 3))
        assertNull(LevelList.findAdjacentLevel(fixture.levels.levels, LandscapeLevel.Kind.ROAD, 3))
    }
}
