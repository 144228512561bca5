package app.download

import android.content.Context
import android.net.ConnectivityManager
import app.core.ContextProvider

/**
 * The device's network state, which tells a failed request's "noConnection" from "loadError".
 */
object NetworkState {
    @JvmStatic
    fun isConnected(): Boolean {
        // Needs ContextProvider set first; its lateinit context throws otherwise.
        val manager = ContextProvider.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as not connected, as does one not yet connected.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
