/*
 * Hosts the settings screen: the toolbar activity's content is an AppSettingsFragment.
 */
package app.settings

import androidx.fragment.app.Fragment

/**
 * The app's settings screen.
 */
class AppSettingsActivity : BaseToolbarActivity() {
    override fun createFragment(): Fragment {
        return AppSettingsFragment()
    }
}
