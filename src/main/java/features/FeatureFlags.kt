package features

import android.app.AlarmManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import app.core.ContextProvider

/**
 * What the device and this build offer, and what the device lets the app do.
 */
object FeatureFlags {
    /**
     * Background work (random landscape and its file downloads) goes through WorkManager.
     */
    @JvmStatic
    var isWorkManagerEnabled = true

    private val resources: Resources
        get() = ContextProvider.getContext().resources

    /**
     * Tablets have a smallest width of 600 dp or more.
     */
    @JvmStatic
    val isTabletLayout: Boolean
        get() = resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    val isPhoneDevice: Boolean
        get() = !isTabletLayout

    @JvmStatic
    val isLargeScreen: Boolean
        get() = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Screen height in pixels.
     */
    @JvmStatic
    val screenHeight: Int
        get() = resources.displayMetrics.heightPixels

    @JvmStatic
    val isAndroid = true

    @JvmStatic
    val apiLevel: Int
        get() = android.os.Build.VERSION.SDK_INT

    /**
     * The app's version name from its package, "" when it has none.
     */
    @JvmStatic
    fun getVersionName(): String {
        val context = ContextProvider.getContext()
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** Exact alarms: from API 31 on, only while the user allows them. */
    @JvmStatic
    fun canScheduleAlarms(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true
        }
        val alarmManager = ContextProvider.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return alarmManager.canScheduleExactAlarms()
    }
}
