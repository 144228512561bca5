package insect

import critter.CreaturePart

/** The meadow in front of the house where butterflies flutter by day and moths and fireflies by night. */
class InsectSwarm : CreaturePart(-700f..700f, 950f..1350f)
