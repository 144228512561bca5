/*
 * Keeps booleans in the private "settings" preferences, fetched from the app context on each
 * access.
 */
package yo.lib.mp.model

import android.content.Context
import android.content.SharedPreferences
import app.core.ContextProvider

/**
 * Values kept in the app's preferences, apart from the options.
 */
class Settings {
    private val preferences: SharedPreferences
        get() = ContextProvider.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun setBoolean(key: String, value: Boolean) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        private const val NAME = "settings"
    }
}
