/*
 * Checks where GoCommand and GoTargetAnimal leave an actor once fixture.tick has advanced time:
 * its x and depth, the way it faces and its level. onTheRoad places grandpa at a known spot with
 * one command on a bare ArenaScript. Later adds queue further goals on that same script. The
 * assertions read direction 2 as facing larger x and 1 as facing smaller x.
 */
package app.command

import animal.behavior.GoTargetAnimal
import arena.ArenaActor
import arena.ArenaFixture
import arena.ArenaScript
import arena.ArenaTarget
import arena.LandscapeLevel
import geom.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class GoCommandTest {
    /**
     * A bare ArenaScript, used only as the queue that GoCommands are added to.
     */
    private class Script : ArenaScript("go")

    /** Grandpa at (-200, 1000) on the road, facing [direction], running [go]. */
    private fun onTheRoad(direction: Int, go: GoCommand): Triple<ArenaFixture, ArenaActor, Script> {
        val fixture = ArenaFixture()
        val actor = fixture.spawnActor("grandpa")
        actor.walkSpeed = 100f
        actor.setState(LandscapeLevel.Kind.ROAD)
        actor.worldX = -200f
        actor.worldZ = 1000f
        actor.direction = direction
        val script = Script()
        script.add(go)
        fixture.run(actor, script)
        return Triple(fixture, actor, script)
    }

    @Test
    fun walksToANodeThenAPointThenAnX() {
        val (fixture, actor, script) = onTheRoad(1, GoCommand(2))
        // Each 7000 ms tick has to cover a whole walk: 400 units from -200 to node 2, then 350
        // back to -150, then about 180 to (0, 1100).
        fixture.tick(actor, 7000)
        // node 2 lies at (200, 1000): the actor turned round and walked there
        assertEquals(200f, actor.worldX, 5f)
        assertEquals(2, actor.direction)

        // only x is given: the actor stays on the level's ground
        script.add(GoCommand(-150f))
        fixture.tick(actor, 7000)
        assertEquals(-150f, actor.worldX, 5f)
        assertEquals(actor.currentModel.heightAt(-150f), actor.worldZ, 5f)
        assertEquals(1, actor.direction)

        script.add(GoCommand(Vector2(0f, 1100f)))
        fixture.tick(actor, 7000)
        assertEquals(0f, actor.worldX, 5f)
        assertEquals(1100f, actor.worldZ, 5f)
        assertEquals(2, actor.direction)
    }

    @Test
    fun aStoppingWalkWithAStartTurnKeepsToItsWayToTheNode() {
        val (fixture, actor) = onTheRoad(2, GoCommand(2).apply { setStop(true); setStepIndex(1) })
        // node 2 lies at (200, 1000) straight ahead: the walk keeps to the road's depth all the way
        var off = 0f
        // 140 ticks of 50 ms make the same 7000 ms. Depth is sampled after each tick, so any drift
        // away from 1000 along the way is caught, not just a wrong end point.
        repeat(140) {
            fixture.tick(actor, 50)
            off = maxOf(off, abs(actor.worldZ - 1000f))
        }
        assertEquals(0f, off, 1f)
        assertEquals(200f, actor.worldX, 5f)
    }

    @Test
    fun goTargetAnimalWalksOffItsLevelAndOnToTheTargetLevel() {
        val fixture = ArenaFixture()
        val animal = fixture.spawnAnimal("fox")
        animal.walkSpeed = 100f
        animal.setState(LandscapeLevel.Kind.ROAD)
        animal.worldX = 0f
        animal.direction = 2
        // The target lies on BACKYARD, another level, so the animal has to leave ROAD before it
        // can walk to x = 100.
        val go = GoTargetAnimal(ArenaTarget(100f, LandscapeLevel.Kind.BACKYARD))
        fixture.run(animal, go)
        fixture.tick(animal, 3000)
        // still on its way off the road level
        assertEquals(LandscapeLevel.Kind.ROAD, animal.state2)
        fixture.tick(animal, 30000)
        // After 33 s in all it stands on BACKYARD at depth 1500, and the command reports itself
        // finished.
        assertEquals(LandscapeLevel.Kind.BACKYARD, animal.state2)
        assertEquals(100f, animal.worldX, 5f)
        assertEquals(1500f, animal.worldZ, 5f)
        assertTrue(go.isFinished)
    }
}
