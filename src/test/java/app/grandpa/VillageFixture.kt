package app.grandpa

import android.os.Looper
import app.AppContext
import fileio.BinaryFileLoader
import landscape.Landscape
import landscape.LandscapeContext
import landscape.LandscapeView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.PixiRenderer
import sound.SoundPlayer
import village.VillageArena
import village.VillageScene

/** The village as the app shows it, on an 800x600 view, in the season [season]. */
class VillageFixture(season: String = "summer") {
    val renderer = PixiRenderer("test", AppContext.mainController())
    val context = LandscapeContext(renderer, SoundPlayer(RuntimeEnvironment.getApplication()))
    val view: LandscapeView
    val landscape: Landscape
    val scene = VillageScene()
    val arena: VillageArena get() = scene.villageArena
    val grandpa: GrandpaActor get() = arena.grandpa

    init {
        // The loader needs the application context before any files are read.
        BinaryFileLoader.context = RuntimeEnvironment.getApplication()
        // Set before the view and scene are built, so the village loads in [season].
        context.model.seasonState.seasonId = season
        renderer.resize(800f, 600f)
        view = LandscapeView(context)
        renderer.stage.addChild(view)
        landscape = Landscape(view)
        landscape.addPart(scene)
        // Registered before the first idle, so [disposeAll] disposes it even if a later step
        // fails.
        made.add(this)
        idle()
        // His own startup script is dropped, so each test decides what he runs.
        grandpa.disposeScript()
        grandpa.loadAsync { }
        // every actor's skeleton, as the arena preloads them (the pig comes out of the door)
        arena.preload()
        idle()
    }

    companion object {
        private val made = ArrayList<VillageFixture>()

        /** Disposes the villages made, so no arena stays listening to the global debug switches. */
        fun disposeAll() {
            made.forEach { it.landscape.dispose() }
            made.clear()
        }
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** [ms] of frames of 50 ms each. */
    fun tick(ms: Long) {
        var left = ms
        while (left > 0) {
            // The last frame may be shorter: 120 ms runs 50, 50 and 20.
            val step = minOf(50L, left)
            renderer.tick(step)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(step))
            left -= step
        }
        // Runs work posted during the last frame without moving the clock further.
        idle()
    }

    /** Ticks until [done] holds or [maxMs] have passed; gives [done]'s last answer. */
    fun runUntil(maxMs: Long, done: () -> Boolean): Boolean {
        var t = 0L
        while (t < maxMs && !done()) {
            // Checks every 500 ms, so [done] may have held up to 500 ms before it is seen.
            tick(500)
            t += 500
        }
        // Asked once more after the loop, so a condition that turns true on the last tick still
        // counts.
        return done()
    }
}
