package host

import android.app.Activity

/**
 * The Activity that hosts the app's window, while it lives.
 */
object AppHost {
    /**
     * Null until it is set. Callers must check for null before use.
     */
    @JvmStatic
    var activity: Activity? = null
}
