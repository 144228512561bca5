/*
 * Checks the texture manager of a PixiRenderer under Robolectric. A load task finishes only after
 * the main looper has run its posted work, and its texture is then registered with the manager.
 * After invalidateTextures, the manager fires invalidatedEvent once and reloads its textures into
 * the same objects. A second test expects a repeated registration to throw.
 */
package rs.lib.mp.pixi

import android.os.Looper
import app.AppContext
import fileio.BinaryFileLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MpTextureManagerTest {
    @Test
    fun loadsRegistersAndReloadsTexturesAfterAContextLoss() {
        // The loader gets the application before the renderer is built, so the load below can read
        // the asset.
        BinaryFileLoader.context = RuntimeEnvironment.getApplication()
        val renderer = PixiRenderer("test", AppContext.mainController())
        val manager = renderer.textureManager
        // The task does not finish here; the idle on the next line runs the posted work that
        // completes it.
        val task = manager.load("dog/dog.png", 16, 0)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(task.isSuccess)
        val texture = checkNotNull(task.texture)
        assertTrue(texture in manager)
        assertEquals(16, texture.width)
        assertEquals(8, texture.height)
        assertNotEquals(-1, texture.getHandle())

        var invalidated = 0
        manager.invalidatedEvent.add { invalidated++ }
        // The event fires synchronously inside this call, but the reload only runs at the
        // following idle.
        manager.invalidateTextures()
        assertEquals(1, invalidated)
        shadowOf(Looper.getMainLooper()).idle()

        // After the reload the same texture object stays the only one, with textureId back at -1
        // while its bitmap, width and handle are restored.
        val reload = checkNotNull(manager.reloadTask)
        assertTrue(reload.isSuccess)
        assertSame(texture, manager.textures.single())
        assertEquals(-1, texture.textureId)
        assertNotNull(texture.bitmap)
        assertEquals(16, texture.width)
        assertNotEquals(-1, texture.getHandle())

        // Disposing the texture removes it from the manager, leaving the list empty.
        texture.dispose()
        assertEquals(0, manager.textures.size)
    }

    @Test(expected = RuntimeException::class)
    fun aTextureIsRegisteredOnce() {
        val renderer = PixiRenderer("test", AppContext.mainController())
        // The test expects the next line's registration to throw, which holds only if this
        // constructor already registered the texture with the manager it was given.
        val texture = PixiTexture("t", renderer.textureManager, 4, 4)
        renderer.textureManager.registerTexture(texture)
    }
}
