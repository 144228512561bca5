package yo.lib.mp.window

import app.localtime.TimeUtils
import astro.SunPosition
import location.LocationInfo
import nativeui.NativeEditor
import rs.core.RsError
import rs.core.thread.ThreadController
import yo.lib.mp.model.landscape.LandscapeInfoCollection

/**
 * The window a landscape is shown in: its GL thread, the native editor, the model of the place and
 * moment shown, and the landscape that is open.
 */
class LandscapeWindow(val glThreadController: ThreadController, val nativeEditor: NativeEditor) {
    val model = WindowModel()
    var landscapeId: String? = null
        private set

    /** Opens the landscape on the GL thread (reloading it when asked) and calls back with null, or with the error. */
    fun openLandscape(id: String, callback: (RsError?) -> Unit) {
        // Everything here runs on the GL thread, and so does the callback.
        glThreadController.postLambda {
            val info = LandscapeInfoCollection.getOrNull(id)
            if (info == null) {
                // An unknown id leaves landscapeId unchanged.
                callback(RsError("landscapeNotFound", "Landscape not found, id=$id"))
                return@postLambda
            }
            // The pending reload is cleared as this open takes its place.
            info.setReloadPending(false)
            landscapeId = id
            callback(null)
        }
    }
}

class WindowModel {
    val location = LocationModel()
    val moment = MomentModel()
    val sky = SkyModel(this)
}

class LocationModel {
    var info = LocationInfo("")
}

/** The moment shown: live (0) or a fixed local time in ms of the location's time zone. */
class MomentModel {
    /**
     * 0 means live. Any other value is a fixed local time.
     */
    var localTimeMs = 0L
        private set

    fun setInstantLocalTimeMs(ms: Long) {
        localTimeMs = ms
    }

    fun getUtcTimeMs(timeZone: Float): Long {
        // A local time of 0 means live, so the current time is used.
        if (localTimeMs == 0L) return TimeUtils.getTimeOrNow()
        // E.g. timeZone 3 subtracts 10,800,000 ms, so local 12:00 becomes 09:00 UTC. A timeZone of
        // 5.5 subtracts 19,800,000 ms.
        return localTimeMs - (timeZone * 3600000L).toLong()
    }
}

/** The sky of the window's place at its moment. */
class SkyModel(private val model: WindowModel) {
    val astro: AstroState
        get() {
            val info = model.location.info
            // Computed again on every read, for the location and moment at that time.
            return AstroState(SunPosition.compute(info.earthPosition, model.moment.getUtcTimeMs(info.timeZone)))
        }
}

class AstroState(val sunPosition: SunPosition)
