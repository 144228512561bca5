/*
 * Draws an axis-aligned outline spanning (0,0) to (width,height) from four segments 2 units thick.
 * A color set on the frame is copied to each segment.
 */
package rs.lib.mp.pixi

class SegmentFrame : DisplayObjectContainer() {
    private var width = 0.0f
    private var height = 0.0f
    private val topEdge = SegmentShape()
    private val rightEdge = SegmentShape()
    private val bottomEdge = SegmentShape()
    private val leftEdge = SegmentShape()
    override fun setColor(value: Int) {
        super.setColor(value)
        for (child in children) {
            child.color = value
        }
    }

    init {
        addChild(topEdge)
        addChild(rightEdge)
        addChild(bottomEdge)
        addChild(leftEdge)
        // At this point the children are only the four edges, so the cast holds.
        for (child in children) {
            (child as SegmentShape).thickness = 2f
        }
    }

    /**
     * Edits coordinates in place, with no other update needed, because SegmentShape rebuilds its
     * quad on every render.
     */
    fun setHeight(height: Float) {
        this.height = height
        topEdge.end.values[1] = height
        rightEdge.end.values[1] = height
        leftEdge.start.values[1] = height
        leftEdge.end.values[1] = height
    }

    fun setWidth(width: Float) {
        this.width = width
        rightEdge.start.values[0] = width
        rightEdge.end.values[0] = width
        bottomEdge.end.values[0] = width
        leftEdge.end.values[0] = width
    }
}
