package app.core

import android.content.Context

/**
 * The application's Context for code that has none at hand; the Application sets it at start.
 */
object ContextProvider {
    private lateinit var context: Context

    @JvmStatic
    fun getContext(): Context = context

    @JvmStatic
    fun setContext(value: Context) {
        // Keeps the application context, so an activity passed in is not held on to.
        context = value.applicationContext ?: value
    }
}
