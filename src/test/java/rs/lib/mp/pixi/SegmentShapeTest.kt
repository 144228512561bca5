/*
 * Renders segment shapes into a 100x100 bitmap through the renderer's Canvas path and checks
 * single pixels. Robolectric's native graphics mode is needed so that drawing really writes
 * pixels. One test draws a horizontal line and checks its band, and the other draws the outline of
 * a SegmentFrame.
 */
package rs.lib.mp.pixi

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.AppContext
import geom.Vector2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SegmentShapeTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh renderer with an empty
     * stage.
     */
    private val renderer = PixiRenderer("test", AppContext.mainController())

    private fun draw(): Bitmap {
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        renderer.render(Canvas(bitmap))
        return bitmap
    }

    /**
     * Only exact opaque red passes, so blended edge pixels count as not red.
     */
    private fun isRed(bitmap: Bitmap, x: Int, y: Int) = bitmap.getPixel(x, y) == Color.RED

    @Test
    fun drawsALineAsWideAsItsThicknessWhateverItsLength() {
        val line = SegmentShape()
        line.color = 0xFF0000
        line.start = Vector2(5f, 50f)
        line.end = Vector2(95f, 50f)
        line.thickness = 2f
        renderer.stage.addChild(line)

        val bitmap = draw()
        // Both points lie inside the band around y = 50 and between the ends at x = 5 and x = 95.
        assertEquals(true, isRed(bitmap, 10, 50))
        assertEquals(true, isRed(bitmap, 90, 49))
        // 2 on each side of the line, not 2 times its length
        assertEquals(false, isRed(bitmap, 50, 54))
        assertEquals(false, isRed(bitmap, 50, 45))
        // x = 2 lies before the start at x = 5, so the line must not extend past its ends.
        assertEquals(false, isRed(bitmap, 2, 50))
    }

    @Test
    fun aFrameDrawsTheOutlineOfItsRectangle() {
        val frame = SegmentFrame()
        frame.color = 0xFF0000
        frame.setWidth(60f)
        frame.setHeight(40f)
        frame.x = 20f
        frame.y = 30f
        renderer.stage.addChild(frame)

        // The frame spans x 20 to 80 and y 30 to 70, so each point checked below lies on one edge,
        // in the middle, or to the right of it.
        val bitmap = draw()
        assertEquals(true, isRed(bitmap, 50, 30)) // top
        assertEquals(true, isRed(bitmap, 50, 70)) // bottom
        assertEquals(true, isRed(bitmap, 20, 50)) // left
        assertEquals(true, isRed(bitmap, 80, 50)) // right
        assertEquals(false, isRed(bitmap, 50, 50)) // inside
        assertEquals(false, isRed(bitmap, 90, 50)) // outside
    }
}
