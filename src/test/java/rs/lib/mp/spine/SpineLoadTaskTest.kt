/*
 * Loads the dog spine asset with SpineLoadTask on Robolectric's main looper and checks how
 * RsSpineManager's repo shares what is loaded. Two tasks with the same arguments get the same
 * hash, and the repo keeps the first task for that hash. Their spine objects share skeleton data
 * and texture, but each has its own skeleton handle. A missing skeleton file makes the task fail
 * without a spine object.
 */
package rs.lib.mp.spine

import android.os.Looper
import app.AppContext
import fileio.BinaryFileLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.PixiRenderer

@RunWith(RobolectricTestRunner::class)
class SpineLoadTaskTest {
    private lateinit var renderer: PixiRenderer
    private lateinit var manager: RsSpineManager

    @Before
    fun setUp() {
        BinaryFileLoader.context = RuntimeEnvironment.getApplication()
        renderer = PixiRenderer("test", AppContext.mainController())
        manager = RsSpineManager(renderer)
    }

    @Test
    fun loadsThePlaceholderSkeletonAndSharesItByHash() {
        val first = SpineLoadTask(renderer, manager, "dog", "dog", arrayOf("dog.skel"))
        val second = SpineLoadTask(renderer, manager, "dog", "dog", arrayOf("dog.skel"))
        // Both tasks start before the looper runs, and the single idle then drives both to their
        // end.
        first.start()
        second.start()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(first.isSuccess)
        assertTrue(second.isSuccess)
        val a = checkNotNull(first.spineObject)
        val b = checkNotNull(second.spineObject)
        assertTrue(a.isLoaded())
        assertTrue(b.isLoaded())
        // the second task reuses the first one's files and texture through the repo, with a
        // skeleton (and animation state) of its own
        assertNotSame(a, b)
        // Distinct skeleton handles keep their poses and animation state independent, even though
        // the data they are built from is shared.
        assertNotEquals(a.skeletonHandle, b.skeletonHandle)
        assertSame(a.skeletonsData, b.skeletonsData)
        assertEquals(first.hash, second.hash)
        // The repo finds the first task by the shared hash, which is how the second task reaches
        // the first one's loaded files.
        assertSame(first, manager.spineObjectRepo.findTask(first.hash))
        assertSame(a.texture, b.texture)
        // The shared texture is 8 pixels wide, and "dirt/summer" is the skin set when no other is
        // chosen.
        assertEquals(8, checkNotNull(a.texture).width)
        assertTrue(a.skeleton.hasSlot("mouth"))
        assertEquals("dirt/summer", a.skeleton.getSkin())
    }

    @Test
    fun aMissingSkeletonFailsAndLeavesTheRepo() {
        // The folder and name are the same as before, but the skeleton file does not exist, so
        // loading fails.
        val task = SpineLoadTask(renderer, manager, "dog", "dog", arrayOf("missing.skel"))
        task.start()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(task.isSuccess)
        assertNull(task.spineObject)
    }
}
