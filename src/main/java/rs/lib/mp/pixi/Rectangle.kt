/*
 * Mutable float rectangle whose setters mark a private dirty flag only when a value really
 * differs. dispatchChange sends changeEvent once per batch of changes and clears the flag.
 * copyFrom, assignFrom, setBounds and set dispatch at the end. The single setters, scale and
 * setOffsetX leave dispatching to the caller.
 */
package rs.lib.mp.pixi

import kotlin.math.abs
import rs.core.event.EventLoop

open class Rectangle {

    private var dirty: Boolean = false

    val changeEvent = EventLoop<Rectangle>()

    open var x: Float = 0f
        set(v) {
            if (field == v) return
            field = v
            dirty = true
        }
    open var y: Float = 0f
        set(v) {
            if (field == v) return
            field = v
            dirty = true
        }

    open var width: Float = 0f
        set(v) {
            if (field == v) return
            field = v
            dirty = true
        }

    open var height: Float = 0f
        set(v) {
            if (field == v) return
            field = v
            dirty = true
        }

    val area: Float get() = width * height
    val bottom: Float get() = y + height
    val right: Float get() = x + width

    /**
     * For x = 2 and width = 3 this is -5.
     */
    val negatedRight: Float get() = -(x + width)
    val negatedBottom: Float get() = -(y + height)

    constructor()

    /**
     * Goes through the setters, so any non-zero value leaves the new rectangle dirty.
     */
    constructor(x: Float, y: Float, width: Float, height: Float) {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
    }

    constructor(rect: Rectangle) {
        x = rect.x
        y = rect.y
        width = rect.width
        height = rect.height
    }

    fun dispatchChange() {
        if (!this.dirty) return
        this.dirty = false
        changeEvent.dispatch(this)
    }

    /**
     * Edges are inclusive: (0, 0, 10, 5) contains (10, 5).
     */
    fun contains(tx: Float, ty: Float): Boolean {
        return x <= tx && y <= ty && tx <= x + width && ty <= y + height
    }

    /** Moves the left edge to [value], keeping the width. */
    fun setOffsetX(value: Float) {
        x = value
    }

    fun copyFrom(rect: Rectangle) {
        x = rect.x
        y = rect.y
        width = rect.width
        height = rect.height
        dispatchChange()
    }

    fun almostEquals(rect: Rectangle): Boolean {
        // Each field may differ by up to 0.001.
        val EPSILON = 0.001

        if (abs(x - rect.x) > EPSILON) return false
        if (abs(y - rect.y) > EPSILON) return false
        if (abs(width - rect.width) > EPSILON) return false

        return abs(height - rect.height) < EPSILON
    }

    /**
     * Changes are marked dirty but not dispatched.
     */
    fun scale(f: Float) {
        x *= f
        y *= f
        width *= f
        height *= f
    }

    fun setBounds(aX: Float, aY: Float, aWidth: Float, aHeight: Float) {
        x = aX
        y = aY
        width = aWidth
        height = aHeight
        dispatchChange()
    }

    fun assignFrom(rect: Rectangle) {
        x = rect.x
        y = rect.y
        width = rect.width
        height = rect.height
        dispatchChange()
    }

    /**
     * The original is untouched: (1, 2, 3, 4) scaled by 2 gives a new (2, 4, 6, 8).
     */
    fun scaledCopy(f: Float): Rectangle {
        val rect = Rectangle(this)
        rect.scale(f)
        return rect
    }

    override fun toString(): String {
        return "x=$x, y=$y, width=$width, height=$height"
    }

    /** copyFrom under the short name. */
    fun set(rect: Rectangle) = copyFrom(rect)
}
