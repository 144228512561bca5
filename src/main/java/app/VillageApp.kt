package app

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.work.Configuration
import app.core.ContextProvider
import app.locale.DeviceLocale
import app.locale.LocalizedStrings
import app.locale.RawStringsProvider
import rs.core.thread.HandlerThreadController
import rs.core.thread.ThreadControllerRegistry

/** The app's Application: sets the app going before its first Activity. */
class VillageApp : Application(), Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "start")
        // the main thread's controller, which AppContext hands out as the main controller
        val mainLooper = Looper.getMainLooper()
        val mainController = HandlerThreadController(Handler(mainLooper))
        // Registered before it becomes the main controller, so the main thread resolves to it as
        // the current controller. It must be set before any Activity asks AppContext for the main
        // controller.
        ThreadControllerRegistry.register(mainController, mainLooper.thread)
        ThreadControllerRegistry.mainThreadController = mainController
        // the texts of the device locale, from the raw resources
        ContextProvider.setContext(this)
        DeviceLocale.setResourceProvider(RawStringsProvider)
        LocalizedStrings.setLocaleIds(RawStringsProvider.localeIds)
        // Nothing starts when there is no locale task.
        LocalizedStrings.localeTask?.start()
    }

    /** WorkManager starts on its first use with this configuration. */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        const val TAG = "village"
    }
}
