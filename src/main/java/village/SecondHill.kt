package village

import hill.GenericHill

/** The second hill ("hill2"). */
class SecondHill(height: Float) : GenericHill("hill2", height)
