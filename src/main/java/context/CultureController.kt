package context

import landscape.LandscapeContext
import rs.core.event.EventLoop
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

/**
 * Holds the landscape's culture. A change fires onChange and a context change with cultureChanged
 * set, so parts listening to either hear it.
 */
class CultureController(private val context: LandscapeContext) {
    val onChange = EventLoop<CultureController>()

    var culture: Culture = Culture.WEST
        set(value) {
            // Setting the same culture fires nothing. The new value is stored before firing, so
            // listeners read it.
            if (field == value) return
            field = value
            onChange.fire(this)
            context.dispatchChange(LandscapeContextDelta().also { it.cultureChanged = true })
        }
}
