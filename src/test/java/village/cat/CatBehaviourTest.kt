/*
 * Tests cat behaviour scripts alone on an ArenaFixture, away from the village. Each test spawns a
 * CatActor, usually on the road level in a chosen pose. Run.play then drives a script in 50 ms
 * ticks and records the body track's clips each time they change. Assertions look for expected
 * clip prefixes in order, then check the final pose, facing or position. The last test skips
 * ticking: it applies each target to the cat directly and reads back the level, x, z and facing
 * the target set.
 */
package village.cat

import animal.behavior.Pose
import app.cat.sit.CatLickBackState
import app.cat.sit.CatLickFrontState
import app.cat.sit.CatSitState
import arena.ArenaFixture
import arena.LandscapeLevel
import arena.TestLevel
import arena.TestLevels
import geom.Vector2
import nav.NavGraph
import village.BowlController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import village.CatBehaviorState
import rs.lib.mp.gl.actor.ActorScript

@RunWith(RobolectricTestRunner::class)
class CatBehaviourTest {
    /**
     * clips is never cleared, so a second play call appends after the first; the pose test relies
     * on this to see both trips.
     */
    private class Run(val fixture: ArenaFixture, val cat: CatActor) {
        val clips = ArrayList<String>()

        /** Runs [script] for up to [ms], noting each new clip on the body track; true when it ended. */
        fun play(script: ActorScript, ms: Long = 60000): Boolean {
            fixture.run(cat, script)
            var left = ms
            // A script that outruns ms is simply cut off. The default 60000 allows 1200 ticks of
            // 50 ms.
            while (left > 0 && script.isRunning) {
                fixture.tick(cat, 50)
                val name = cat.trackAnimNames[0]
                // Only a change is noted: a clip held over many ticks adds one entry, while the
                // same clip returning after another is added again. Null or empty names are
                // skipped.
                if (!name.isNullOrEmpty() && clips.lastOrNull() != name) clips.add(name)
                left -= 50
            }
            // False means time ran out while the script was still running.
            return !script.isRunning
        }
    }

    /**
     * Each call builds its own fixture, so no case shares a cat or arena with another.
     */
    private fun cat(pose: Pose = Pose.STAND): Run {
        val fixture = ArenaFixture()
        val cat = fixture.spawn(CatActor(fixture.arena), "cat")
        cat.setState(LandscapeLevel.Kind.ROAD)
        cat.pose = pose
        return Run(fixture, cat)
    }

    @Test
    fun eachBehaviourPlaysItsClipsAndEnds() {
        // behaviour, pose before, clips it must play in order, pose after (null: either)
        val cases = listOf(
            Triple({ CatSitState() as ActorScript }, Pose.STAND, listOf("pose_change/stand_to_sit", "sit/idle_")) to Pose.SIT,
            Triple({ CatLickFrontState() as ActorScript }, Pose.SIT, listOf("sit/lick_front_start", "sit/lick_front_loop", "sit/lick_front_end")) to Pose.SIT,
            Triple({ CatLickBackState() as ActorScript }, Pose.SIT, listOf("sit/lick_back_start", "sit/lick_back_loop", "sit/lick_back_")) to null,
        )
        for ((case, after) in cases) {
            val (create, before, expected) = case
            val run = cat(before)
            val script = create()
            assertTrue("$script ends", run.play(script))
            // This is an ordered subsequence match by prefix: from moves past each match, and
            // other clips may come between. For example, clips [stand_to_sit, sit/idle_2] match
            // "pose_change/stand_to_sit" at 0, so from becomes 1; "sit/idle_" then matches at 0 in
            // the rest, so from becomes 2.
            var from = 0
            for (clip in expected) {
                val at = run.clips.subList(from, run.clips.size).indexOfFirst { it.startsWith(clip) }
                assertTrue("$script plays $clip after ${run.clips.subList(0, from)}: ${run.clips}", at >= 0)
                from += at + 1
            }
            // The lick-back case passes null, so the pose it ends in is not checked.
            if (after != null) assertEquals("$script", after, run.cat.pose)
        }
    }

    @Test
    fun poseChangesStepThroughEachPoseBetween() {
        val run = cat(Pose.STAND)
        // A minimal CatBehaviorState wraps the ChangePoseCommand so that the command runs as an
        // ordinary script through play.
        fun changeTo(pose: Pose) = object : CatBehaviorState() {
            override fun playStart() {
                runScript(ChangePoseCommand(pose))
            }
        }
        assertTrue(run.play(changeTo(Pose.LIE_BACK)))
        assertEquals(Pose.LIE_BACK, run.cat.pose)
        assertTrue(run.play(changeTo(Pose.STAND)))
        assertEquals(Pose.STAND, run.cat.pose)
        // Across both plays, STAND to LIE_BACK passes through sit and rest. The way back retraces
        // the same steps in reverse, each transition playing once.
        assertEquals(
            listOf("stand_to_sit", "sit_to_rest", "rest_to_back", "back_to_rest", "rest_to_sit", "sit_to_stand").map { "pose_change/$it" },
            run.clips.filter { it.startsWith("pose_change/") },
        )
    }

    @Test
    fun inBootsPlaysItsSceneAndMovesTheCatOnInItsNewFacing() {
        val run = cat()
        run.cat.direction = 2
        run.cat.worldX = 0f
        assertTrue(run.play(CatInBootsScript()))
        assertEquals(listOf("scene/cat_in_boots/start", "scene/cat_in_boots/scene"), run.clips.filter { it.startsWith("scene/") })
        // turned to face left, and 378 scaled units further that way
        assertEquals(1, run.cat.direction)
        // The expected x scales with the cat: at scale 0.5 it would be -189, within one unit.
        assertEquals(-378f * run.cat.scale, run.cat.worldX, 1f)
    }

    @Test
    fun chillSitsOrGroomsUntilItEnds() {
        val run = cat()
        // 300000 ms gives the chill 6000 ticks in which to end.
        assertTrue(run.play(CatChillBehavior(), 300000))
        assertTrue(run.clips.toString(), run.clips.any { it.startsWith("sit/") })
        assertFalse(run.cat.hasActivity())
    }

    @Test
    fun benchTreeAndBowlTargetsPlaceTheCatOnTheirLevel() {
        // The bench level is at z 900 and the tree level at 1100. Nodes 2 and 34 sit at the
        // bench's z, nodes 8 and 18 at the tree's.
        val fixture = ArenaFixture(
            TestLevels(arrayOf(TestLevel(LandscapeLevel.Kind.BENCH, 900f), TestLevel(LandscapeLevel.Kind.TREE, 1100f))),
            NavGraph().apply {
                addNode(2, Vector2(-300f, 900f))
                addNode(8, Vector2(100f, 1100f))
                addNode(18, Vector2(200f, 1100f))
                addNode(34, Vector2(-100f, 900f))
            },
        )
        val cat = fixture.spawn(CatActor(fixture.arena), "cat")
        cat.setState(LandscapeLevel.Kind.BENCH)
        cat.worldX = 0f
        val script = CatChillBehavior()
        // The script is bound to the cat but never run; the targets are built from it and applied
        // directly.
        script.setActor(cat)
        // Whether it is winter is read from the fixture's own season, because the fishing spot's z
        // depends on it.
        val winter = fixture.arena.landscapeContext.model.seasonState.seasonId == "winter"
        // target, level, x, z, facing
        val cases = listOf(
            Triple(GrandmaBenchTarget(script), LandscapeLevel.Kind.BENCH, Triple(-100f, 940f, 1)),
            Triple(FishingTreeTarget(script), LandscapeLevel.Kind.TREE, Triple(200f, if (winter) 1058f else 1090f, 2)),
            // the bowl's nearer side slot: from x 0 the right one, 78 past the node
            Triple(MilkBowlTarget(script), LandscapeLevel.Kind.BENCH, Triple(-222f, 900f + BowlController.getBowlHeightOffset(), 1)),
            // and under the tree the nearer one is the left, 132 before the node
            Triple(TreeShakeTarget(script), LandscapeLevel.Kind.TREE, Triple(-32f, 1097f, 2)),
        )
        for ((target, level, place) in cases) {
            val (x, z, facing) = place
            // x is reset before each target because the side slot chosen depends on where the cat
            // starts. The expected x values follow from the nodes: -100 is node 34, 200 is node
            // 18, -222 is node 2's -300 plus 78, and -32 is node 8's 100 minus 132.
            cat.worldX = 0f
            target.applyTo(cat)
            assertEquals("$target", level, cat.state2)
            assertEquals("$target", x, cat.worldX, 0.01f)
            assertEquals("$target", z, cat.worldZ, 0.01f)
            assertEquals("$target", facing, cat.direction)
        }
    }
}
