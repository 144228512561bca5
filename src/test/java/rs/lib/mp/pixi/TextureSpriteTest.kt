/*
 * Checks that a TextureSprite draws its content into an off-screen render texture and shows it
 * through a placeholder child that stays on top. With scale 0.5 on a 100x80 renderer, the texture
 * is expected to be 50x40.
 */
package rs.lib.mp.pixi

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import app.AppContext
import geom.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextureSpriteTest {
    @Test
    fun showsItsContentRenderedIntoATexture() {
        val renderer = PixiRenderer("test", AppContext.mainController())
        renderer.resize(100f, 80f)
        val sprite = TextureSprite()
        sprite.scale = 0.5f
        val line = SegmentShape()
        line.color = 0x0000FF
        line.start = Vector2(0f, 10f)
        line.end = Vector2(40f, 10f)
        sprite.addChild(line)
        // The line is both a child and the content, and the idle below runs the work the sprite
        // posts for it.
        sprite.setContent(line)
        renderer.stage.addChild(sprite)
        shadowOf(Looper.getMainLooper()).idle()

        // the placeholder stays the top child, showing the texture
        assertSame(sprite.placeholder, sprite.children.last())
        // The render call is what the test relies on to fill the texture's bitmap before it is
        // read.
        renderer.render(Canvas(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888)))
        val texture = checkNotNull(sprite.renderTexture.bitmap)
        assertEquals(50, texture.width)
        assertEquals(40, texture.height)
        // (20, 10) lies on the line's y and inside its 0 to 40 span, while (20, 20) lies off it
        // and stays transparent.
        assertEquals(Color.BLUE, texture.getPixel(20, 10))
        assertEquals(Color.TRANSPARENT, texture.getPixel(20, 20))
        // The placeholder's frame must point at the sprite's own render texture.
        assertSame(sprite.renderTexture, sprite.placeholder.textureFrame?.texture)
    }
}
