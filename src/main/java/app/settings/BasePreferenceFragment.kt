/*
 * A base preference fragment that builds its content only when the hosting activity grants access,
 * turns on immersive system UI on modern devices, and removes the list dividers. Click and change
 * handlers return false unless a subclass overrides them.
 */
package app.settings

import device.SystemUi
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import ui.SettingsActivity

/**
 * Common base for preference fragments
 */
abstract class BasePreferenceFragment:
    PreferenceFragmentCompat(),
    Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * If access to settings is allowed
     */
    private var hasSettingsAccess = false

    init {
        // Keeps the fragment from being retained across configuration changes.
        retainInstance = false
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        return false
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        return false
    }

    /**
     * Called when we are sure we have access to settings
     */
    protected abstract fun setupContent(savedInstanceState: Bundle?)

    /**
     * Returns true for any host that is not a SettingsActivity; a SettingsActivity host must allow
     * settings access.
     */
    private fun isInSettingsActivity(): Boolean {
        if (activity is SettingsActivity) {
            val settingsActivity = activity as SettingsActivity?
            return settingsActivity != null && settingsActivity.allowsSettingsAccess()
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If access is denied, setupContent is never called and the preference screen stays empty.
        hasSettingsAccess = isInSettingsActivity()
        if (hasSettingsAccess) {
            setupContent(savedInstanceState)
        }
        if (SystemUi.isModern()) {
            val view = requireActivity().window.decorView
            view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = checkNotNull(super.onCreateView(inflater, container, savedInstanceState))
        // A transparent drawable with zero height hides the dividers between preferences.
        setDivider(ColorDrawable(Color.TRANSPARENT))
        setDividerHeight(0)
        return view
    }
}
