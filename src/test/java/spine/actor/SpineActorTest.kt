/*
 * Builds a LandscapeView and Landscape on an 800x600 renderer, adds a SpineActor set up for the
 * dog asset, and loads it. It checks that the loaded spine object becomes the actor's content with
 * the idle animation and the chosen skin. It also checks that direction 1 mirrors the object and
 * that a frame tick places and scales the actor from its world position.
 */
package spine.actor

import android.os.Looper
import app.AppContext
import fileio.BinaryFileLoader
import landscape.Landscape
import landscape.LandscapeContext
import landscape.LandscapeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.spine.RsSpineManager
import sound.SoundPlayer

@RunWith(RobolectricTestRunner::class)
class SpineActorTest {
    @Test
    fun loadsItsSkeletonAndShowsItInTheWorldFacingItsDirection() {
        val app = RuntimeEnvironment.getApplication()
        BinaryFileLoader.context = app
        val renderer = PixiRenderer("test", AppContext.mainController())
        renderer.resize(800f, 600f)
        val view = LandscapeView(LandscapeContext(renderer, SoundPlayer(app)))
        renderer.stage.addChild(view)
        // The Landscape is built on the view, and its projector gives the expected screen x below.
        val landscape = Landscape(view)

        val dog = SpineActor(view, RsSpineManager(renderer))
        dog.setAssetFolder("dog")
        dog.setAssetName("dog")
        dog.setSkinNames(arrayOf("dog.skel"))
        dog.setIdleAnimation("idle")
        // The skin is set before loading and replaces the "dirt/summer" the loader picks
        // otherwise.
        dog.setSkinName("dirt/snow")
        view.addChild(dog)
        // The load task posts its work, so the actor is only loaded after the idle that follows.
        dog.createLoadTask().start()
        shadowOf(Looper.getMainLooper()).idle()

        val spine = checkNotNull(dog.spineObject)
        assertSame(spine, dog.content)
        assertEquals("idle", spine.state.getCurrent(0)?.getAnimationName())
        assertEquals("dirt/snow", spine.skeleton.getSkin())

        dog.direction = 1
        // Direction 1 mirrors the spine object through a negative horizontal scale.
        assertEquals(-1f, spine.scaleX, 0f)

        // placed on the screen from its world position, nearer means bigger
        dog.worldX = 100f
        dog.worldZ = 500f
        // The world position only reaches the screen position and scale at a frame tick; at worldZ
        // 500 the expected scale is 2.
        renderer.tick(16L)
        assertEquals(landscape.projector.projectX(100f, 500f), dog.x, 1e-3f)
        assertEquals(2f, dog.scale, 1e-3f)
        assertTrue(dog.getScreenBounds().width > 0f)
    }
}
