package app.ui.light

/** A lamp that is on or off; a fixed lamp is set by hand and left alone by the landscape's light changes. */
class Light {
    private var on = false
    /**
     * Only a flag here: setOn() changes the lamp whether it is fixed or not.
     */
    var isFixed = false

    fun isOn(): Boolean = on

    fun setOn(value: Boolean) {
        on = value
    }
}
