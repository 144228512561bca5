package critter

/** A hedgehog of the [area]. */
class Critter(val area: CritterArea) : CreatureActor(area.arena, "hedgehog") {
    /**
     * Every hedgehog gets the same scale, set once here.
     */
    init {
        baseScale = 0.6f
    }
}
