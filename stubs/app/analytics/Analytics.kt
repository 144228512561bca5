// Stand-in for the analytics service: events are only written to the log.
package app.analytics

import android.util.Log

object Analytics {
    @JvmStatic
    fun logEvent(name: String, params: HashMap<String, String>) {
        Log.i("Analytics", "$name $params")
    }
}
