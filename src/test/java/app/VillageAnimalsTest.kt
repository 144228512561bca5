package app

import android.graphics.RectF
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import arena.ArenaActor
import geom.Vector2
import horse.HorseGrazeScript
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import rs.lib.mp.pixi.DisplayObjectContainer
import spine.actor.SpineActor
import village.VillageScene
import java.time.Duration
import kotlin.math.abs

/** The animals of the village the launcher shows, living ten simulated minutes with their special events. */
@RunWith(RobolectricTestRunner::class)
// The app clock follows the looper, so the village's scripts think at the pace of its frames.
@Config(instrumentedPackages = ["app.AppContext"])
@LooperMode(LooperMode.Mode.PAUSED)
class VillageAnimalsTest {
    @After
    fun tearDown() {
        // Reset so later tests do not reach a server started here.
        domain.DefaultDomain.serverRoot = null
    }

    /** What is seen of an animal, sampled every quarter second. */
    private class Seen(val actor: ArenaActor) {
        /**
         * The position at the last sample, starting from where the animal stands when it is seen
         * first.
         */
        var x = actor.worldX
        /**
         * The command running at the last sample, compared by identity, so dx is judged only
         * within one step.
         */
        var step: Any? = null
        val scripts = HashSet<String>()
        val faceAway = ArrayList<String>()
        val outOfReach = ArrayList<String>()

        fun sample(seconds: Double) {
            val a = actor
            val script = a.getCurrentScript()
            // By class name, so the count of different scripts tells whether the animal's life
            // changed.
            script?.let { scripts.add(it.javaClass.simpleName) }
            val current = (script as? arena.ArenaScript)?.commandQueue?.current
            if (a.isVisible && a.isOnStage) {
                // within reach of the view (the village's fixed places, as the tree, lie up to a few
                // hundred units beyond this narrow window's sides)
                val view = a.getViewportWorldXRange()
                // A 600 margin leaves room for fixed places beyond the narrow view's sides.
                if (a.worldX < view.min() - 600f || a.worldX > view.max() + 600f) outOfReach.add("${a.worldX} at $seconds s")
                // a walk goes the way the animal faces (seen over one step of the same walk; a small
                // shuffle into a place may go back)
                val dx = a.worldX - x
                // Moves of under 5 are ignored as shuffles; dx > 0 must match direction 2.
                if (current != null && current === step && abs(dx) >= 5f && (dx > 0) != (a.direction == 2)) {
                    faceAway.add("$dx facing ${a.direction} at $seconds s in ${current.describe()}")
                }
            }
            // Updated on every sample, even unseen ones, so dx always spans one quarter second.
            x = a.worldX
            step = current
        }
    }

    @Test
    fun eachAnimalLivesWithinReachFacingItsWayAndItsEventsHandItBack() {
        // Set before the Activity is built, so the village loads from the local server.
        domain.DefaultDomain.serverRoot = stub.LocalServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails unless the landscape holds exactly one part.
        val scene = activity.landscape.parts.single() as VillageScene
        val arena = scene.villageArena
        val seen = listOf(arena.dog, arena.cat, arena.cow, arena.horse).associate { it.name to Seen(it) }
        var dogHead = false
        var step = 0
        val looper = shadowOf(Looper.getMainLooper())
        fun tick() {
            // 250 ms a tick, so step / 4 is seconds: 60 s is step 240.
            looper.idleFor(Duration.ofMillis(250))
            step++
            seen.values.forEach { it.sample(step / 4.0) }
            // Track 2 must have a clip at some point while the dog moves.
            dogHead = dogHead || arena.dog.isMoving() && arena.dog.trackAnimNames[2] != null
        }
        // each special event, when (s), its animal and the script of the animal's own life
        val events = listOf(
            "dog" to 60, "bone" to 100, "horse" to 160, "cow" to 220, "milk" to 280, "ufo_cow" to 400, "cart" to 460,
        )
        val animal = mapOf("dog" to "dog", "bone" to "dog", "horse" to "horse", "cart" to "horse", "cow" to "cow", "milk" to "cow", "ufo_cow" to "cow")
        val living = mapOf("dog" to "DogScript", "cow" to "CowWanderActivity", "horse" to "HorseGrazeScript")
        for ((id, at) in events) {
            // Waits in quarter-second ticks until the event's time; an earlier event's minute may
            // already have passed it.
            while (step < at * 4) tick()
            val name = animal.getValue(id)
            val actor = seen.getValue(name).actor
            val x = actor.worldX
            // specialEvent returns false when refused; the id is the failure message.
            assertTrue(id, scene.specialEvent(id))
            // it moves, then within a minute it is free and living again
            var moved = false
            var free = false
            // 240 ticks make one simulated minute.
            for (t in 1..240) {
                tick()
                // Moving more than 20 from where the event found it counts as moving; smaller
                // shifts are ignored.
                moved = moved || abs(actor.worldX - x) > 20f
                // Free only after moving, with no activity, and back in the script of its own
                // life.
                free = moved && actor.activity == null && actor.getCurrentScript()?.javaClass?.simpleName == living[name]
                if (free) break
            }
            assertTrue("$id moved $name: $moved, then free (${actor.activity}) and living: ${actor.getCurrentScript()}", free)
        }
        // Runs on to ten minutes: 600 s is 2400 ticks.
        while (step < 600 * 4) tick()
        for ((name, s) in seen) {
            assertTrue("$name: ${s.outOfReach.take(3)}", s.outOfReach.isEmpty())
            assertTrue("$name walked facing away: ${s.faceAway}", s.faceAway.isEmpty())
            // More than one script class shows the animal did not stay in one script all along.
            assertTrue("$name: ${s.scripts}", s.scripts.size > 1)
        }
        assertTrue("the dog's head plays as it walks", dogHead)
    }

    /** The horse of the launcher's village, sampled every quarter second for two simulated minutes, then tapped. */
    @Test
    fun theHorseGrazesFromARandomPlaceInTheViewAndATapChangesItsCoat() {
        domain.DefaultDomain.serverRoot = stub.LocalServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val arena = (activity.landscape.parts.single() as VillageScene).villageArena
        val horse = arena.horse
        val looper = shadowOf(Looper.getMainLooper())
        // A quarter second for the village to place the horse.
        looper.idleFor(Duration.ofMillis(250))
        // on its pasture, within the view, and not at the origin behind the house's door
        val view = horse.getViewportWorldXRange()
        assertEquals(arena.spots.getPasture().getKind(), horse.state2)
        // worldX 0 is the origin behind the door, so it counts as not placed.
        assertTrue("${horse.worldX} in $view", horse.worldX != 0f && horse.worldX >= view.min() && horse.worldX <= view.max())
        val body = HashSet<String?>()
        val tracks = HashSet<String>()
        // 480 samples a quarter second apart make two minutes.
        repeat(4 * 120) {
            looper.idleFor(Duration.ofMillis(250))
            assertTrue(horse.isVisible && horse.getCurrentScript() is HorseGrazeScript)
            // Track 0 holds the body clip; the other tracks hold head and tail clips.
            body.add(horse.spineObject.state.getCurrent(0)?.animationName)
            (1 until SpineActor.TRACK_COUNT).forEach { t -> horse.spineObject.state.getCurrent(t)?.let { tracks.add(it.animationName) } }
        }
        // it grazes: the graze state's clip, and now and then its head's eat and eat-up clips and its tail's
        assertEquals(setOf("graze/walk"), body)
        for (clip in listOf("graze/tracks/head/eat_", "graze/tracks/head/eat_up_", "tracks/tail_")) {
            // Each clip name ends in a number from 1 to 4.
            assertTrue("$clip in $tracks", tracks.any { Regex("${clip}[1-4]").matches(it) })
        }
        // taps through the app's view on a point of the horse that no nearer actor (the door) covers
        fun screen(a: SpineActor): RectF {
            val b = a.screenBounds
            // screenBounds is relative to the actor, so its offset is added before converting
            // through the parent.
            val p = a.parent!!.localToGlobal(Vector2(a.x + b.x, a.y + b.y))
            return RectF(p.x, p.y, p.x + b.width, p.y + b.height)
        }
        fun actors(c: DisplayObjectContainer): List<SpineActor> =
            c.children.flatMap { if (it is SpineActor) listOf(it) else if (it is DisplayObjectContainer) actors(it) else emptyList() }
        // A smaller worldZ is nearer, and such an actor would take the tap first.
        val nearer = actors(arena.content).filter { it.isInteractive && it.isVisible && it.worldZ < horse.worldZ }.map(::screen)
        val r = screen(horse)
        // Tries 10% to 90% across the horse; first() throws if no point is on screen and
        // uncovered.
        val x = (1..9).map { r.left + r.width() * it / 10 }
            .first { x -> x in 0f..activity.landscape.visibleWidth && nearer.none { it.contains(x, r.centerY()) } }
        val coats = (1..4).map {
            // Only a down event is sent; each tap changes the coat once.
            val touch = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, x, r.centerY(), 0)
            // Sent to the content's first child, the app's view, as a real touch would be.
            activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).dispatchTouchEvent(touch)
            horse.skinName
        }
        // Four taps step through the coats in this fixed order.
        assertEquals(listOf("black", "white", "brown", "grey"), coats)
    }
}
