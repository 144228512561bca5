package clock

import app.localtime.TimeUtils
import frame.FrameUpdate
import rs.lib.mp.pixi.DisplayObjectContainer
import scene.LandscapeBase

/** A wall clock [width] wide whose hands ("hour_mc", "minute_mc" in its clip) show the local time. */
class ClockActor(path: String, @get:JvmName("clockWidth") val width: Float) : LandscapeBase(path) {
}

class ClockActor(path: String, width: Float) : LandscapeBase(path) {
    init {
        setWidth(width)
    }

    override fun onUpdate(delta: FrameUpdate) {
        val clip = mc as? DisplayObjectContainer ?: return
        val time = TimeUtils.getCurrentLocalTime()
        clip.getChildByNameOrNull("minute_mc")?.rotation = TimeUtils.getMinuteFraction(time) * 6f
        clip.getChildByNameOrNull("hour_mc")?.rotation = TimeUtils.getHourFraction(time) % 12f * 30f
    }
}
