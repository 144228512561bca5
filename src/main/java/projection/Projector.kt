package projection

/** The landscape camera is landscape.Projector. */
typealias Projector = landscape.Projector
