package rs.lib.mp.pixi

/** A bar of the given size in the object's colour; child bars are drawn over it. */
class MoodBar : DisplayObjectContainer() {
    private val fill = Quad()

    var width: Float
        get() = fill.width
        set(value) {
            fill.width = value
        }

    var height: Float
        get() = fill.height
        set(value) {
            fill.height = value
        }

    init {
        // fill sits at index 0, under any bars added later.
        super.addChildAt(fill, 0)
    }

    override fun setColor(color: Int) {
        super.setColor(color)
        // fill is what gets drawn, so it takes the colour as well.
        fill.color = color
    }
}
