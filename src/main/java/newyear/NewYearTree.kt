package newyear

import parts.SeasonalPart

/** The decorated fir in the yard, at [distance], [scale] times its art's size, shown in winter. */
class NewYearTree(distance: Float, name: String, skin: String?) : SeasonalPart(name, "winter") {
    @JvmField
    var scale = 1f

    init {
        setDistance(distance)
    }

    override fun doAfterAttach() {
        // The scale is read only here, so set it before the tree is attached.
        getContent().scale = scale
        super.doAfterAttach()
    }
}
