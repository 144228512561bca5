/*
 * Wraps Android platform queries and intent building behind static helpers: notification and
 * channel state, permissions, package and process info, screen size and orientation, location
 * state, stream reading and debug-only assertions. Each helper asks a system service, the
 * PackageManager or a Build constant, and several pick different platform APIs by SDK level. The
 * only state is three fields set when the object is created. The throwIf* helpers and logException
 * throw only when a build or logger switch is on, and otherwise do nothing.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationManager
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Display
import android.view.KeyCharacterMap
import android.view.ViewConfiguration
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat

import app.BuildConfig
import features.FeatureFlags
import app.locale.LocalizedStrings
import logging.ErrorLogger

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.net.URLDecoder
import java.util.LinkedHashMap

import rs.core.MpLogger
import rs.core.severe

/**
 * Suppresses deprecation warnings because several helpers still call deprecated display APIs such
 * as defaultDisplay, getMetrics and getSize.
 */
@Suppress("DEPRECATION")
object AndroidUtils {
    /**
     * Computed once, when the object is first initialised.
     */
    private val isOreoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    @JvmField
    var debugEnabled: Boolean = true
    @JvmField
    var verboseLogging: Boolean = true

    /**
     * On Android O and later, a null or empty channelId gives false. An id with no matching
     * channel gives true. An existing channel counts as enabled unless its importance is
     * IMPORTANCE_NONE. Below O, channels do not exist, so it falls back to the app-wide
     * notification switch.
     */
    @JvmStatic
    fun isNotificationChannelEnabled(context: Context, channelId: String?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!TextUtils.isEmpty(channelId)) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channel = notificationManager.getNotificationChannel(channelId)
                channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE
            } else {
                false
            }
        } else {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }

    /**
     * Looks up package info for the name and treats NameNotFoundException as not installed; no
     * other exception is caught.
     */
    @JvmStatic
    fun isPackageInstalled(context: Context, packagename: String): Boolean {
        val pm = context.packageManager
        return try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * On API 30 and above it returns false without checking any state. Below that, it returns true
     * only when the permission is currently denied and the system would not show a rationale.
     */
    @JvmStatic
    fun isPermissionPermanentlyDenied(activity: Activity, permission: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return false
        } else {
            val neverAskForCamera = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
            val permissionWasDenied =
                ContextCompat.checkSelfPermission(
                    activity,
                    permission
                ) == PackageManager.PERMISSION_DENIED
            return neverAskForCamera && permissionWasDenied
        }
    }

    /**
     * Matches Build.PRODUCT exactly against a fixed set of names, or checks whether it starts with
     * sdk_phone_x86 (indexOf equal to 0).
     */
    @JvmStatic
    fun isEmulator(): Boolean {
        val product = Build.PRODUCT
        return "google_sdk" == product || "sdk" == product || product.indexOf("sdk_phone_x86") == 0 || "sdk_x86" == product || "vbox86p" == product || "sdk_google_atv_x86" == product
    }

    /**
     * If the POWER_SERVICE lookup gives null, it returns true. Otherwise the result comes from the
     * display state check below.
     */
    @JvmStatic
    fun isScreenOn(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager? ?: return true
        return hasActiveDisplay(context)
    }

    /**
     * Returns true at the first display whose state is STATE_ON. An empty display list gives
     * false.
     */
    private fun hasActiveDisplay(context: Context): Boolean {
        val dm = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val displays = dm.displays
        for (d in displays) {
            if (d.state == Display.STATE_ON) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun isTelevision(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == 4
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8. An IOException prints its stack
     * trace and gives null.
     */
    @JvmStatic
    fun readStream(inputStream: InputStream): String? {
        return try {
            String(inputStream.readBytes(), Charsets.UTF_8)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Opens the system settings page for one notification channel, passing this app's package name
     * and the channel id as extras.
     */
    @JvmStatic
    fun openChannelSettings(context: Context, channelId: String?) {
        val intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        intent.putExtra("android.provider.extra.CHANNEL_ID", channelId)
        context.startActivity(intent)
    }

    /**
     * Both branches use the same action. O and later pass the package through the documented
     * extra; older releases expect the app_package and app_uid extras instead.
     */
    @JvmStatic
    fun openNotificationSettings(context: Context) {
        val intent = Intent()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // If no activity handles the intent, a short toast with the localized "Error" string
            // is shown instead.
            Toast.makeText(
                context,
                LocalizedStrings.getString("Error"),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    @JvmStatic
    fun needsAlarmPermission(): Boolean {
        // True only above API level 31, and only while FeatureFlags reports that alarms cannot be
        // scheduled.
        return Build.VERSION.SDK_INT > 31 && !FeatureFlags.canScheduleAlarms()
    }

    /**
     * Divides the display's pixel width and height by densityDpi to get inches, then applies
     * Pythagoras. For example, 1080×1920 at 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 +
     * 16) ≈ 4.59.
     */
    @JvmStatic
    fun getScreenDiagonalInches(context: Context): Double {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        val dialogWidthInches = display.width.toDouble() / displayMetrics.densityDpi
        val dialogHeightInches = display.height.toDouble() / displayMetrics.densityDpi
        return Math.sqrt(Math.pow(dialogWidthInches, 2.0) + Math.pow(
            dialogHeightInches,
            2.0
        ))
    }

    @JvmStatic
    fun notificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Throws only when the condition is true and BuildConfig.isDebug is set; otherwise it returns
     * without effect.
     */
    @JvmStatic
    fun throwIfTrue(condition: Boolean, message: String?) {
        if (condition) {
            if (BuildConfig.isDebug) {
                throw RuntimeException(message)
            }
        }
    }

    /**
     * The empty branch means a non-null object passes. A null object throws only when MpLogger.rd
     * is true.
     */
    @SuppressLint("ControlFlowWithEmptyBody")
    @JvmStatic
    fun throwIfNull(obj: Any?, message: String?) {
        if (obj != null) {
        } else {
            if (MpLogger.rd) {
                throw RuntimeException(message)
            }
        }
    }

    /**
     * The inverse of throwIfNull: a non-null object throws, and only when MpLogger.rd is true.
     */
    @SuppressLint("ControlFlowWithEmptyBody")
    @JvmStatic
    fun throwIfNotNull(obj: Any?, message: String?) {
        if (obj == null) {
        } else {
            if (MpLogger.rd) {
                throw RuntimeException(message)
            }
        }
    }

    /**
     * A false condition throws only when MpLogger.rd is true; a true condition does nothing.
     */
    @SuppressLint("ControlFlowWithEmptyBody")
    @JvmStatic
    fun throwIfFalse(condition: Boolean, message: String?) {
        if (condition) {
        } else {
            if (MpLogger.rd) {
                throw RuntimeException(message)
            }
        }
    }

    /**
     * Builds the app-details settings intent with a package: URI formed from this app's package
     * name and no fragment.
     */
    @JvmStatic
    fun createAppSettingsIntent(context: Context): Intent {
        val intent = Intent()
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri = Uri.fromParts("package", context.packageName, null as String?)
        intent.data = uri
        return intent
    }

    /**
     * Linear scan using string equality. An empty array returns false at once.
     */
    @JvmStatic
    fun containsValue(inputValues: Array<String>, value: String): Boolean {
        if (inputValues.size == 0) {
            return false
        } else {
            val arr = inputValues
            val size = inputValues.size
            for (i in 0 until size) {
                val inputValue = arr[i]
                if (inputValue == value) {
                    return true
                }
            }
            return false
        }
    }

    @JvmStatic
    fun createAlarmsIntent(): Intent {
        val intent = Intent("android.intent.action.SHOW_ALARMS")
        intent.flags = 268435456
        return intent
    }

    /**
     * Multiplies by the system display density and truncates toward zero. For example, 15 dp at
     * density 2.75 gives 41.25, which becomes 41.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int {
        return (dp.toFloat() * Resources.getSystem().displayMetrics.density).toInt()
    }

    /**
     * Null-aware equality: two nulls are equal, exactly one null is unequal, and otherwise it
     * defers to a's equals.
     */
    @JvmStatic
    fun objectsEqual(a: Any?, b: Any?): Boolean {
        if (a == null) return a == b
        return if (b == null) false else a == b
    }

    /**
     * Memory in use is total minus free heap. The result is the maximum heap minus that, with each
     * byte count scaled by the same divisor.
     */
    @JvmStatic
    fun getAvailableMemoryMb(): Double {
        val usedMBs = (Runtime.getRuntime().totalMemory() / 1048576.0 - Runtime.getRuntime().freeMemory() / 1048576.0)
        return Runtime.getRuntime().maxMemory() / 1048576.0 - usedMBs
    }

    /**
     * Prefers external cache storage. If that is null, or the lookup throws NullPointerException
     * (which is reported), it falls back to the internal cache directory, so the result is never
     * null.
     */
    @JvmStatic
    fun getCacheDirectory(context: Context): File {
        var cacheDir: File?
        try {
            cacheDir = context.externalCacheDir
        } catch (e: NullPointerException) {
            ErrorLogger.report(e)
            cacheDir = null
        }
        if (cacheDir == null) cacheDir = context.cacheDir
        return cacheDir
    }

    /**
     * Looks up the framework dimension by name. getIdentifier returns 0 when the name is missing,
     * and that case yields 0.
     */
    @JvmStatic
    fun getNavigationBarHeight(context: Context): Float {
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId).toFloat() else 0F
    }

    /**
     * Compares the usable display size with the real size. If the width is smaller, the system bar
     * is taken to sit at the side, so the result is landscape. If only the height is smaller, the
     * result is portrait. When both sizes match, the result is undefined.
     */
    @JvmStatic
    fun getDeviceOrientation(context: Context): Int {
        val screenSize = getScreenSize(context)
        val realScreenSize = getRealScreenSize(context)
        return if (screenSize.x < realScreenSize.x
        ) Configuration.ORIENTATION_LANDSCAPE else if (screenSize.y < realScreenSize.y
        ) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_UNDEFINED
    }

    /**
     * Finds the running process entry whose pid matches this process. It returns null when the
     * list is null, empty or has no match.
     */
    private fun getCurrentProcessName(context: Context): String? {
        val pid = Process.myPid()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = activityManager.runningAppProcesses
        if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
            for (processInfo in runningAppProcesses) {
                if (processInfo.pid == pid) {
                    return processInfo.processName
                }
            }
        }
        return null
    }

    /**
     * Reads the long version code and truncates it to Int. It returns -1 if the app's own package
     * cannot be found.
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        return try {
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()
        } catch (e: PackageManager.NameNotFoundException) {
            -1
        }
    }

    /**
     * True only when the device reports neither a permanent menu key nor the key code checked by
     * deviceHasKey.
     */
    @JvmStatic
    fun hasNoHardwareNavigation(context: Context): Boolean {
        val hasMenuKey = hasPermanentMenuKey(context)
        val hasBackKey = KeyCharacterMap.deviceHasKey(4)
        return !hasMenuKey && !hasBackKey
    }

    fun hasPermanentMenuKey(context: Context): Boolean {
        return ViewConfiguration.get(context).hasPermanentMenuKey()
    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which is
     * what an implicit startActivity needs to find.
     */
    @JvmStatic
    fun isIntentResolvable(context: Context, intent: Intent): Boolean {
        val pm = context.packageManager
        val list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }

    /**
     * Tests the FLAG_EXTERNAL_STORAGE bit in the app's flags. NameNotFoundException is passed to
     * severe and treated as false.
     */
    @JvmStatic
    fun isInstalledOnExternalStorage(context: Context): Boolean {
        return try {
            val packageManager = context.packageManager
            val packageName = context.packageName
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            pInfo.applicationInfo!!.flags and android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE == android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE
        } catch (e: PackageManager.NameNotFoundException) {
            severe(e)
            false
        }
    }

    /**
     * A missing or wrong-typed location service gives false. API 28 and above ask LocationManager
     * directly. Older releases return true if either the GPS or the network provider is enabled,
     * and a provider whose check throws is reported and counted as disabled.
     */
    @JvmStatic
    fun isLocationEnabled2(context: Context): Boolean {
        val sdk = Build.VERSION.SDK_INT
        val service = context.getSystemService(Context.LOCATION_SERVICE)
        if (service !is LocationManager) {
            return false
        } else {
            if (sdk >= Build.VERSION_CODES.P) {
                return (service as LocationManager).isLocationEnabled()
            } else {
                var gpsEnabled = false
                try {
                    gpsEnabled = (service as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)
                } catch (e: Exception) {
                    ErrorLogger.report(e)
                }
                var networkEnabled = false
                try {
                    networkEnabled = (service as LocationManager).isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                } catch (e: Exception) {
                    ErrorLogger.report(e)
                }
                return gpsEnabled || networkEnabled
            }
        }
    }

    /**
     * True only when the running process's name equals the package name. A process that cannot be
     * found gives null, which compares as false.
     */
    fun isCurrentProcess(context: Context): Boolean {
        return context.packageName == getCurrentProcessName(context)
    }

    /**
     * If no activity can show location settings, the ActivityNotFoundException is swallowed and
     * nothing happens.
     */
    fun openLocationSettings(activity: Activity) {
        try {
            val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            activity.startActivity(myIntent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Splits on & and then on =, and keeps only pairs that split into exactly two parts,
     * URL-decoding both. "a=1&b=2=3&c&d=" yields a→1 and d→"" and drops b and c. For a repeated
     * key the later value wins but keeps its first position.
     */
    fun parseQueryString(query: String?): Map<String, String> {
        val map: MutableMap<String, String> = LinkedHashMap()
        if (query != null) {
            for (parts in query.split("&").toTypedArray()) {
                val keyValue = parts.split("=").toTypedArray()
                if (keyValue.size == 2) {
                    val key = URLDecoder.decode(keyValue[0], "UTF-8")
                    val value = URLDecoder.decode(keyValue[1], "UTF-8")
                    map[key] = value
                }
            }
        }
        return map
    }

    /**
     * Decodes with the platform default charset and copies only the chars each read returns, until
     * read gives -1.
     */
    fun readText(stream: InputStream): String {
        val reader: Reader = InputStreamReader(stream)
        val builder = StringBuilder()
        val buffer = CharArray(8096)
        var read: Int
        while (reader.read(buffer).also { read = it } != -1) {
            builder.appendRange(buffer, 0, read)
        }
        return builder.toString()
    }

    /**
     * Does no logging itself: it wraps the exception in a RuntimeException and throws only when
     * MpLogger.rd is true.
     */
    fun logException(exception: Exception?) {
        if (MpLogger.rd) {
            throw RuntimeException(exception)
        }
    }

    /**
     * getSize reports the area available to the app, without the system decorations that
     * getRealScreenSize includes.
     */
    fun getScreenSize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size
    }

    fun getRealScreenSize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        return size
    }

    /**
     * On API 30 and above it subtracts the top and bottom system-bar insets from the window
     * bounds, even when the bars are hidden: 2400 − 80 − 48 = 2272. Older releases return the
     * display metrics height.
     */
    fun getScreenHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val windowInsets = windowMetrics.windowInsets
            val insets =
                windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            return windowMetrics.bounds.height() - insets.top - insets.bottom
        }
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    /**
     * Works like getScreenHeight but on the horizontal axis. On API 30 and above it subtracts the
     * left and right system-bar insets from the window width.
     */
    fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val windowInsets = windowMetrics.windowInsets
            val insets =
                windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            return windowMetrics.bounds.width() - insets.left - insets.right
        }
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }
}
