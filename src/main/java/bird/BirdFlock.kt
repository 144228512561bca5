package bird

import critter.CreaturePart

/** The yard and fence where birds come down to peck. */
class BirdFlock : CreaturePart(-600f..600f, 950f..1200f) {
    /** A bird of the kind [name] (sparrow, tit, crow ...), its skin. */
    fun createBird(name: String): Bird = Bird(this, name)
}
