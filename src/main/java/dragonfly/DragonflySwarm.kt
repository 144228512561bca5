package dragonfly

import critter.CreaturePart

/** The air over the pond, where dragonflies dart. */
class DragonflySwarm : CreaturePart(-350f..150f, 1250f..1450f)
