package app

import android.app.Application
import android.util.Log

/** The app's Application: sets the app going before its first Activity. */
class VillageApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "start")
    }

    companion object {
        const val TAG = "village"
    }
}
