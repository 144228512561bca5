package newyear

import parts.SeasonalPart

/** The decorated fir in the yard, at [distance], [R] times its art's size, shown in winter. */
class NewYearTree(distance: Float, name: String, skin: String?) : SeasonalPart(name, "winter") {
    @JvmField
    var R = 1f

    init {
        H0(distance)
    }

    override fun doAfterAttach() {
        getContent().scale = R
        super.doAfterAttach()
    }
}
