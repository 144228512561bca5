package village

import scene.LandscapeBase

/** The arena part that holds the village's extra props. */
class VillageExtras : LandscapeBase("extras")
