package rs.lib.mp.ui

import android.os.Handler
import android.os.Looper
import rs.lib.mp.pixi.Quad

/**
 * A text label. The Canvas renderer draws no glyphs: it shows a box as wide as the text (8 px a
 * character, 16 px high) in the label's colour. A hide delay hides the label that long after
 * each show.
 */
class Label(name: String) : Quad() {
    var text: String = ""
        private set
    var isInteractive = true
    private var hideDelayMs = 0L
    private val handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable { hide() }

    init {
        this.name = name
        height = 16f
    }

    fun setText(text: String) {
        this.text = text
        width = text.length * 8f
    }

    fun setHideDelayMs(ms: Long) {
        hideDelayMs = ms
    }

    fun show() {
        isVisible = true
        handler.removeCallbacks(hideRunnable)
        if (hideDelayMs > 0) handler.postDelayed(hideRunnable, hideDelayMs)
    }

    fun hide() {
        handler.removeCallbacks(hideRunnable)
        isVisible = false
    }

    fun removeFromParent() {
        parent?.removeChild(this)
    }
}
