/*
 * Adds one hill actor for each height from HillHeights. The first two heights get their own hill
 * classes, and every later height gets a GenericHill with that height applied and fixed.
 */
package village

import scene.LandscapeBase
import hill.GenericHill

class HillsLandscape : LandscapeBase("hills") {
	init {
		var heightIndex = 0
		for (height in HillHeights.heights()) {
			heightIndex++
			when(val hillName = "hill" + heightIndex) {
				"hill1" -> {
					addActor(FirstHill(height))
				}
				"hill2" -> {
					addActor(SecondHill(height))
				}
				else -> {
					val hill = GenericHill(hillName, height)
					hill.applyHeight(height)
					hill.isHeightFixed = true
					addActor(hill)
				}
			}
		}
	}
}
