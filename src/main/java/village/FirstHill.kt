package village

import hill.GenericHill

/** The nearest hill ("hill1"). */
class FirstHill(height: Float) : GenericHill("hill1", height)
