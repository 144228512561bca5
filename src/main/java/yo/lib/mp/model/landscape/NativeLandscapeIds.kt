/*
 * Lists the ids of the landscapes bundled with the app, all starting with NATIVE_ID_PREFIX. It
 * also has helpers that map legacy ids, strip the prefix and test whether an id is native.
 */
package yo.lib.mp.model.landscape

import rs.core.MpLogger

object NativeLandscapeIds {
    const val NATIVE_ID_PREFIX = "com.yowindow."

    const val ID_LANDSCAPE_VILLAGE = "com.yowindow.village2"

    /**
     * Formerly known as 'Classic'
     */
    const val ID_LANDSCAPE_CLASSIC = "com.yowindow.village"

    const val ID_LANDSCAPE_OCEAN = "com.yowindow.ocean"
    const val ID_LANDSCAPE_STATION = "com.yowindow.station"
    const val ID_LANDSCAPE_TOWN = "com.yowindow.town"
    const val ID_LANDSCAPE_VALLEY = "com.yowindow.valley"
    const val ID_LANDSCAPE_AIRPORT = "com.yowindow.airport"
    const val ID_LANDSCAPE_SKY = "com.yowindow.sky"
    const val ID_LANDSCAPE_SEASIDE = "com.yowindow.seaside"
    const val ID_LANDSCAPE_AMERICANA = "com.yowindow.americana"
    const val ID_LANDSCAPE_ORIENTAL = "com.yowindow.oriental"


    /**
     * Lookups are single-step: the village id yields the classic id, which is not then mapped
     * again. Ids not in the map come back unchanged.
     */
    private val legacyMap: Map<String, String> = mapOf(
        ID_LANDSCAPE_CLASSIC to "com.yowindow.classic",
        ID_LANDSCAPE_VILLAGE to ID_LANDSCAPE_CLASSIC)

    public fun oldIdToNewId(landscapeId: String): String {
        return legacyMap.get(landscapeId) ?: landscapeId
    }

    private val releaseIds = arrayOf(
        ID_LANDSCAPE_VILLAGE,
        ID_LANDSCAPE_CLASSIC,
        ID_LANDSCAPE_OCEAN,
        ID_LANDSCAPE_STATION,
        ID_LANDSCAPE_TOWN,
        ID_LANDSCAPE_VALLEY,
        ID_LANDSCAPE_AIRPORT,
        ID_LANDSCAPE_SKY,
        ID_LANDSCAPE_SEASIDE,
        ID_LANDSCAPE_AMERICANA,
        ID_LANDSCAPE_ORIENTAL
        )

    /**
     * Both branches return a new array with the same contents as releaseIds, so changing IDS
     * leaves releaseIds untouched.
     */
    @JvmField
    val IDS: Array<String> = releaseIds.let {
        if (MpLogger.rd) {
            val list = ArrayList<String>()
            list.addAll(it)
            list.toTypedArray()
        } else {
            it.copyOf()
        }
    }

    @JvmStatic
    fun findShortId(fullId: String): String {
        // Checks only that the prefix occurs somewhere, then drops the first prefix-length
        // characters; ids without the prefix throw.
        if (fullId.indexOf(NATIVE_ID_PREFIX) == -1) {
            throw RuntimeException("fullId must start with native landscape prefix")
        }
        return fullId.substring(NATIVE_ID_PREFIX.length)
    }

    @JvmStatic
    fun isNative(id: String?): Boolean {
        if (id == null) {
            return false
        }
        return id.indexOf("com.yowindow.") == 0
    }

}
