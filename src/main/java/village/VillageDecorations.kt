package village

import scene.LandscapeBase

/** The arena part that holds the village's decorations (garland, New-Year things ...). */
class VillageDecorations : LandscapeBase("decorations")
