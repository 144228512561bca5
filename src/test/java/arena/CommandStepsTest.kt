/*
 * Drives one spawned actor through a four-step script of walk animation, activity, move and
 * bubble, and checks its x position, facing and track-0 clip at three moments. The fixture first
 * runs the script, and then each tick advances simulated time from where the previous tick
 * stopped. Each group of assertions therefore depends on the time already spent before it.
 */
package arena

import app.command.ActivityStep
import app.command.BubbleActivity
import app.command.MotionCommand
import app.command.MoveStep
import geom.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommandStepsTest {
    private class Script : ArenaScript("walk")

    @Test
    fun walksToANodeMovesToAPointAndTurns() {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        actor.walkSpeed = 100f
        actor.worldX = -200f
        actor.worldZ = 1000f
        actor.direction = 1
        val script = Script()
        script.add(MotionCommand("walk"))
        script.add(ActivityStep(2))
        script.add(MoveStep(true, Vector2(250f, 1000f)))
        script.add(BubbleActivity().apply { setDirection(1) })
        fixture.run(actor, script)

        /**
         * The actor starts at x -200 with walk speed 100, and 2000 ms brings it to about x 0, the
         * midpoint on the way to node 2.
         */
        fixture.tick(actor, 2000)
        // half way to node 2 at (200, 1000), facing it, with the walk animation
        assertEquals(0f, actor.worldX, 6f)
        assertEquals(2, actor.direction)
        assertEquals("walk/default", actor.trackAnimNames[0])
        /**
         * Another 2600 ms covers the rest of the route to the move target at x 250. The actor
         * stops there, still facing direction 2, and track 0 has switched to the turn clip.
         */
        fixture.tick(actor, 2600)
        assertEquals(250f, actor.worldX, 0.001f)
        assertEquals(2, actor.direction)
        assertEquals("turn", actor.trackAnimNames[0])
        /**
         * After 1100 ms more, the turn has ended on the bubble step's direction 1 and no command
         * other than an idle one remains active.
         */
        fixture.tick(actor, 1100)
        assertEquals(1, actor.direction)
        assertTrue(script.getCommandQueue().activeCommands.all { it is IdleAction })
    }
}
