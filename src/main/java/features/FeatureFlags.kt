package features

import android.content.res.Configuration
import android.content.res.Resources
import app.AppContextProvider

/**
 * What the device and this build offer.
 */
object FeatureFlags {
    /**
     * Background work (random landscape and its file downloads) goes through WorkManager.
     */
    @JvmStatic
    var isWorkManagerEnabled = true

    private val resources: Resources
        get() = AppContextProvider.context.resources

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
}
