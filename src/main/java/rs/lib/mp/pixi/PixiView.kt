package rs.lib.mp.pixi

import android.content.Context
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import rs.core.event.EventLoop

/**
 * The Android view that shows a renderer's stage: its size is the renderer's, each frame of the
 * frame ticker advances the renderer and redraws, and touches become pointer events.
 */
class PixiView(context: Context, val renderer: PixiRenderer) : View(context) {
    /**
     * Each frame step advances the renderer by the elapsed milliseconds, then invalidate makes
     * Android call onDraw, which renders.
     */
    private val ticker = FrameTicker { deltaMs ->
        renderer.tick(deltaMs)
        invalidate()
    }

    /** Touches, in stage coordinates. */
    val onPointer = EventLoop<PointerEvent>()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The ticker runs only while the view is attached, so a detached view does no frame work.
        ticker.start()
    }

    override fun onDetachedFromWindow() {
        ticker.stop()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the renderer at the view's size in pixels; the stage reads its width from the
        // renderer.
        renderer.resize(w.toFloat(), h.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        renderer.render(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Pointer-down, pointer-up and every other action not listed map to CANCEL.
        val action = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> PointerEvent.DOWN
            MotionEvent.ACTION_MOVE -> PointerEvent.MOVE
            MotionEvent.ACTION_UP -> PointerEvent.UP
            else -> PointerEvent.CANCEL
        }
        onPointer.dispatch(PointerEvent(action, event.x, event.y))
        // Always true, so the view keeps getting the later events of each gesture.
        return true
    }
}
