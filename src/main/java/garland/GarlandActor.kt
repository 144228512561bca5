package garland

/** The garland under the name the house scene uses. */
typealias GarlandActor = festive.GarlandActor
