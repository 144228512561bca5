package oriental

import landscape.Landscape
import landscape.LandscapeView
import wind.WindModel

/** A landscape with a wind that bends its house and swings its lanterns. */
open class OrientalLandscape(view: LandscapeView) : Landscape(view) {
    private val wind = WindModel()

    /**
     * Always the same model, made with the landscape.
     */
    fun getWind(): WindModel = wind
}
