/*
 * A house scene piece with one lantern that tilts with the landscape wind. The wind angle is
 * clamped to ±8 and passed through Smoother.smooth. The wind listener is added in attach and
 * removed in detach. On each wind change the tilt is recomputed and each Lantern child re-reads
 * it.
 */
package app.house

import oriental.OrientalLandscape
import physics.Smoother
import scene.LandscapeBase
import rs.core.event.EventListener
import kotlin.math.abs

class House : LandscapeBase("house_mc") {
    private var tilt = 0f
    val angle: Float get() = tilt

    init {
        addChild(Lantern("lantern1_mc"))
    }

    override fun onReset() {
    }

    override fun attach() {
        updateTilt()
        (landscape as OrientalLandscape).getWind().changed.addListener(tiltListener)
    }

    override fun detach() {
        (landscape as OrientalLandscape).getWind().changed.removeListener(tiltListener)
    }

    private fun updateTilt() {
        val angle = (landscape as OrientalLandscape).getWind().angle
        // Examples: a wind angle of 12 becomes 8, −20 becomes −8, and −3 stays −3 before
        // smoothing.
        tilt = Smoother.smooth(if (abs(angle) > 8) (if (angle > 0) 8f else -8f) else angle, 3f)
    }

    private val tiltListener = object : EventListener<Any?> {
        override fun onEvent(event: Any?) {
            updateTilt()
            children.forEach {
                when (it) {
                    is Lantern -> it.refreshStick()
                }
            }
        }
    }

    companion object {
    }
}
