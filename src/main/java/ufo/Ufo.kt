package ufo

/** The UFO under the name the scenes use. */
typealias Ufo = UfoActor
