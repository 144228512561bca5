package yo.lib.mp.model.landscape

import yo.lib.mp.model.LandscapeManager

/**
 * Keeps the random landscape that is shown ([currentId]), the ones shown before ([historyList],
 * latest first), how many were shown ([counter]) and the next one once its manifest is downloaded
 * ([nextId]); the platform schedules the download of the next one.
 */
abstract class RandomLandscapeController(val manager: LandscapeManager) {
    /**
     * Empty until a random landscape is shown.
     */
    var currentId: String = ""
    val historyList = ArrayList<String>()
    var counter = 0
    /**
     * Null until onNextReady() reports a downloaded landscape; it is set only there.
     */
    var nextId: String? = null
        private set

    fun onNextReady(landscapeId: String) {
        // Replaces any next id that was not used yet.
        nextId = landscapeId
    }

    /**
     * Schedules the download of the next random landscape after [delay] ms.
     */
    abstract fun doScheduleNextDownload(delay: Long)
}
