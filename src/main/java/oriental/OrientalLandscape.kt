package oriental

import landscape.Landscape
import landscape.LandscapeView
import rs.core.event.EventLoop

/** A landscape with a wind that bends its house and swings its lanterns. */
open class OrientalLandscape(view: LandscapeView) : Landscape(view) {
    private val wind = Wind()

    fun getWind(): Wind = wind

    /** The wind's lean in degrees (negative to the left); changed fires on every change. */
    class Wind {
        val changed = EventLoop<Wind>()

        var angle: Float = 0f
            set(value) {
                if (field == value) return
                field = value
                changed.fire(this)
            }
    }
}
