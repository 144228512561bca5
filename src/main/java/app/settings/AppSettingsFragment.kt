/*
 * Shows the settings of an AppSettingsModel and answers taps, of which only the report count
 * item's is handled.
 */
package app.settings

import androidx.preference.Preference
import models.SettingsModel

class AppSettingsFragment : SettingsScreenFragment(R.xml.app_settings) {
    override fun createModel(): SettingsModel {
        return AppSettingsModel()
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Returning false leaves other items' taps to the default handling.
        if (preference.key != AppSettingsModel.REPORT_COUNT) return false
        (getModel() as AppSettingsModel).resetReportCount()
        // Rebinds so the reset count shows at once.
        bindAll()
        return true
    }
}
