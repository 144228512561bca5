/*
 * Checks that starting PanPage on a host enables panning, makes the nest non-interactive, switches
 * its view source to "manifest" and shows a hint. Touches hide the hint, and the bars too once two
 * fingers are down. Done asks the host to save and reverses each of these changes.
 */
package yo.lib.mp.window.edit

import app.AppContext
import java.io.File
import nativeui.NativeEditor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import yo.lib.mp.window.LandscapeWindow

@RunWith(RobolectricTestRunner::class)
class PanPageTest {
    @Test
    fun turnsPanOnHidesTheBarsWhileTransformingAndAsksToSaveOnFinish() {
        val host = EditLandscapeController(LandscapeWindow(AppContext.mainController(), NativeEditor()), "l1", File("build"))
        val page = PanPage()
        host.startPage(page)
        assertEquals("Pan and Crop", page.title)
        val nest = host.landscapeNest
        val pan = nest.panController
        assertEquals(true, pan.isPanEnabled)
        assertEquals(false, nest.isInteractive)
        assertEquals("manifest", nest.viewSource)
        assertEquals(true, host.messageLabel.visible)
        assertEquals(true, host.messageLabel.textView.text.startsWith("Arrange the landscape on the screen"))

        // With one touch only the hint is hidden; the bars stay until a second touch.
        pan.onTouch(1)
        assertEquals(false, host.messageLabel.visible)
        assertEquals(true, host.screen.topBar.visible)
        pan.onTouch(2)
        assertEquals(false, host.screen.topBar.visible)
        assertEquals(false, host.screen.bottomBar.visible)
        // A count of 0 brings back both bars and the hint.
        pan.onTouch(0)
        assertEquals(true, host.screen.topBar.visible)
        assertEquals(true, host.screen.bottomBar.visible)
        assertEquals(true, host.messageLabel.visible)

        assertEquals(false, host.isSaveRequested)
        // Finishing is what sets isSaveRequested, and it also restores pan, interactivity, view
        // source and hint.
        page.done()
        assertEquals(true, host.isSaveRequested)
        assertEquals(false, pan.isPanEnabled)
        assertEquals(true, nest.isInteractive)
        assertEquals("info", nest.viewSource)
        assertEquals(false, host.messageLabel.visible)
        // The listeners are gone: touches after the page change no bars.
        pan.enablePan(true)
        pan.onTouch(2)
        assertEquals(true, host.screen.topBar.visible)
    }
}
