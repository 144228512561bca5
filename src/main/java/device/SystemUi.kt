package device

import android.os.Build

object SystemUi {
    /**
     * If the system UI takes the immersive flags (API 19 and later).
     */
    @JvmStatic
    fun isModern(): Boolean {
        // KITKAT is API 19.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
    }
}
