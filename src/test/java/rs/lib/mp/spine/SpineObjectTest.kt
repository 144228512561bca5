/*
 * Writes a small cow spine asset into a temporary folder, loads it with SpineLoadTask, and checks
 * the resulting SpineObject. The asset is an atlas naming a 4x4 PNG plus a JSON skeleton. The
 * tests cover setting, queuing and mixing animations on tracks and the order of listener
 * callbacks. They also cover empty and missing animations, bounds and bones, and how a renderer
 * tick advances the object. setUp runs before each test, so every test starts from a freshly
 * loaded object.
 */
package rs.lib.mp.spine

import android.graphics.Bitmap
import android.os.Looper
import app.AppContext
import fileio.BinaryFileLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.PixiRenderer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SpineObjectTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var renderer: PixiRenderer
    private lateinit var spine: SpineObject
    private val events = ArrayList<String>()

    /**
     * The tests' numbers come from these values: a 200x120 size, head bone at (40, 100), walk 1 s
     * with step at 0.25, jump 0.5 s with push at 0.1, and tail 2 s.
     */
    private val skeleton = """
        {"width": 200, "height": 120, "bones": {"head": [40, 100]}, "slots": ["hat"],
         "animations": {
           "walk": {"duration": 1.0, "events": [{"time": 0.25, "name": "step"}]},
           "jump": {"duration": 0.5, "events": [{"time": 0.1, "name": "push"}]},
           "tail": {"duration": 2.0}}}
    """.trimIndent()

    @Before
    fun setUp() {
        BinaryFileLoader.context = RuntimeEnvironment.getApplication()
        val dir = folder.newFolder("cow")
        // The atlas's only line names the page image written below.
        File(dir, "cow.atlas").writeText("cow.png\n")
        File(dir, "cow.skel").writeText(skeleton)
        File(dir, "cow.png").outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        renderer = PixiRenderer("test", AppContext.mainController())
        // The absolute path makes the load read from the temporary folder instead of the test
        // assets.
        val task = SpineLoadTask(renderer, RsSpineManager(renderer), dir.absolutePath, "cow", arrayOf("cow.skel"))
        task.start()
        shadowOf(Looper.getMainLooper()).idle()
        spine = checkNotNull(task.spineObject)
    }

    /**
     * Records each callback as "label:kind". Any type other than the five named ones is a user
     * event, written with its name and the entry's trackTime at that moment.
     */
    private fun listen(entry: SpineTrackEntry, label: String) {
        entry.setListener { _, type, e, event ->
            events.add("$label:" + when (type) {
                SpineTrackEntry.START -> "start"
                SpineTrackEntry.INTERRUPT -> "interrupt"
                SpineTrackEntry.END -> "end"
                SpineTrackEntry.COMPLETE -> "complete"
                SpineTrackEntry.DISPOSE -> "dispose"
                else -> "event " + event + "@" + e.trackTime
            })
        }
    }

    @Test
    fun setsQueuesAndMixesAnimationsOnTracksWithTheirEvents() {
        spine.setMix("walk", "jump", 0.2f)
        val walk = spine.setAnimation(0, "walk", true)
        listen(walk, "walk")
        // The fourth argument queues jump behind walk instead of replacing it, and the mix
        // duration comes from the setMix call above.
        val jump = spine.setAnimation(0, "jump", false, true)
        listen(jump, "jump")
        assertEquals(0.2f, jump.mixDuration, 0f)
        val tail = spine.setAnimation(1, "tail", true)
        // A time scale of 2 makes tail advance twice the elapsed time.
        tail.timeScale = 2f

        // step fires at 0.25 but is reported as @0.5, because the listener reads trackTime after
        // the whole update.
        spine.update(0.5f)
        assertEquals(listOf("walk:event step@0.5"), events)
        assertEquals(walk, spine.state.getCurrent(0))
        assertTrue(walk.isPlaying)

        // walk completes its loop; the queued jump starts at the loop's end
        spine.update(0.6f)
        assertEquals(
            listOf("walk:event step@0.5", "walk:complete", "walk:interrupt", "walk:end", "walk:dispose", "jump:start"),
            events
        )
        assertEquals("jump", spine.state.getCurrent(0)?.getAnimationName())
        // the other track runs on its own, at its own time scale
        assertEquals(2.2f, tail.trackTime, 1e-4f)

        events.clear()
        spine.update(0.6f)
        // jump does not loop, so after its 0.5 s it reports complete and stops playing.
        assertEquals(listOf("jump:event push@0.6", "jump:complete"), events)
        assertTrue(jump.isComplete)
        assertFalse(jump.isPlaying)

        // an empty animation clears the track after its mix
        spine.setEmptyAnimation(1, false, 0.1f)
        // 0.2 s is longer than the 0.1 s mix, so the track ends up with no current entry.
        spine.update(0.2f)
        assertNull(spine.state.getCurrent(1))
    }

    @Test
    fun aMissingAnimationGivesTheNullEntry() {
        assertFalse(spine.state.hasAnimation("fly"))
        // A missing name gives a null entry object instead of null, so callers can use the result
        // without a null check.
        assertTrue(spine.setAnimation(0, "fly", false).isNull())
        assertEquals(0.5f, spine.state.getAnimationDuration("jump"), 0f)
    }

    @Test
    fun reportsBoundsAndBones() {
        // Bounds take the skeleton's 200x120 size, and x = -100 is half of 200, so the bounds are
        // centred horizontally on the origin.
        val bounds = spine.getBounds(0)
        assertEquals(200f, bounds.width, 0f)
        assertEquals(120f, bounds.height, 0f)
        assertEquals(-100f, bounds.x, 0f)
        assertEquals(40f, spine.getBonePosition("head").x, 0f)
        assertEquals(100f, checkNotNull(spine.skeleton.findBone("head")).y, 0f)
        assertNull(spine.skeleton.findBone("wing"))
        assertTrue(spine.skeleton.hasSlot("hat"))
        // The skeleton declares only the single slot "hat".
        assertEquals(1, spine.skeleton.getSlotCount())
    }

    @Test
    fun aFrameUpdateAdvancesAPlayingObjectByAtMostATenthOfASecond() {
        val walk = spine.setAnimation(0, "walk", true)
        // A tick advances the object only while it is playing and on the stage. The 500 ms tick
        // below gives only 0.1 s of trackTime.
        spine.isPlaying = true
        renderer.stage.addChild(spine)
        renderer.tick(500L)
        assertEquals(0.1f, walk.trackTime, 1e-4f)
    }
}
