package rs.lib.mp.pixi

import android.app.Activity

object IdleActivity {
    /**
     * Pixels per dp of the activity's display, 1 without an activity.
     */
    @JvmStatic
    fun getScale(activity: Activity?): Float {
        // A null activity falls back to 1.
        return activity?.resources?.displayMetrics?.density ?: 1f
    }
}
