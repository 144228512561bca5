package app.flags

import android.app.AlarmManager
import android.content.Context
import android.os.Build
import app.core.ContextProvider

/**
 * What the device lets the app do.
 */
object FeatureFlags {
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
