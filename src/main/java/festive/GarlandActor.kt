package festive

import parts.SeasonalPart

/** The New Year garland on the house, lit in winter. */
class GarlandActor(name: String) : SeasonalPart(name, "winter")
