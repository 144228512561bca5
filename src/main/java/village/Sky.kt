package village

import scene.LandscapeBase

/** The sky behind the village, farthest of all. */
class Sky : LandscapeBase("sky")
