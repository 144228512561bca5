package rs.lib.mp.ui

import android.os.Handler
import android.os.Looper
import rs.lib.mp.pixi.Quad
import kotlin.math.ceil

/**
 * A text label. The Canvas renderer draws no glyphs: it shows a box as wide as the text (8 px a
 * character, 16 px high) in the label's colour. A hide delay hides the label that long after
 * each show.
 */
class Label(name: String) : Quad() {
    var text: String = ""
        /**
         * JvmName keeps this setter from clashing with setText(String) below in the JVM.
         */
        @JvmName("assignText")
        set(value) {
            field = value
            layoutText()
        }
    var isInteractive = true
    private var hideDelayMs = 0L
    /**
     * The main looper runs the delayed hide on the UI thread, whatever thread calls show.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable { hide() }

    init {
        this.name = name
        // The empty start text does not pass through the setter, so the label starts 0 wide and 16
        // high.
        height = 16f
    }

    fun setText(text: String) {
        this.text = text
    }

    private var lineHeight = 16f
    private var maxWidth = 0f

    fun setLineHeight(height: Float) {
        lineHeight = height
        layoutText()
    }

    /**
     * A longer text wraps onto more lines of this width; 0 keeps it on one line.
     */
    fun setMaxWidth(width: Float) {
        maxWidth = width
        layoutText()
    }

    private fun layoutText() {
        val textWidth = text.length * 8f
        // 25 characters are 200 px; with maxWidth 64 that is ceil(3.125) = 4 lines, 64 wide and 64
        // high at line height 16.
        val lines = if (maxWidth > 0f && textWidth > maxWidth) ceil(textWidth / maxWidth).toInt() else 1
        width = if (lines > 1) maxWidth else textWidth
        height = lines * lineHeight
    }

    fun setHideDelayMs(ms: Long) {
        hideDelayMs = ms
    }

    fun show() {
        isVisible = true
        // Each show restarts the delay, so repeated shows keep the label up until the delay after
        // the last one.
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

    /** Lays the text out now, so that width and height are up to date. */
    fun validate() {
        layoutText()
    }
}
