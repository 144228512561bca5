package app

import android.content.Context

/**
 * The app's Android Context, set by the Application as it starts.
 */
object AppContextProvider {
    @JvmStatic
    lateinit var context: Context
}
