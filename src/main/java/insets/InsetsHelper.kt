package insets

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

object InsetsHelper {
    /**
     * Pads the view by the system bars' insets each time they are applied to it.
     */
    @JvmStatic
    fun applyInsets(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Replaces any padding the view had.
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            // The insets are returned unconsumed, so child views get them too.
            insets
        }
        // The listener runs only when insets are dispatched, so a pass is requested now.
        ViewCompat.requestApplyInsets(view)
    }
}
