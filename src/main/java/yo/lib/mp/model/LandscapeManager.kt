/*
 * Holds the random landscape controller, made once with this manager passed in.
 */
package yo.lib.mp.model

import yo.lib.mp.model.landscape.AndroidRandomLandscapeController
import yo.lib.mp.model.landscape.RandomLandscapeController

class LandscapeManager {
    val randomController: RandomLandscapeController = AndroidRandomLandscapeController(this)
}
