package config

import android.content.pm.PackageManager
import app.core.ContextProvider

object FeatureFlags {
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
}
