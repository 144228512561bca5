package animal.insect

/** The butterfly under the name the season shots use. */
typealias Butterfly = insect.Butterfly
