package critter

import arena.BaseArena
import scene.LandscapeBase
import kotlin.random.Random

/**
 * A part of the arena where creatures of one kind come and go: its ground area in world x and
 * depth, and the actors it shows in the arena.
 */
open class CreaturePart(
    private val xRange: ClosedFloatingPointRange<Float>,
    private val zRange: ClosedFloatingPointRange<Float>,
) : LandscapeBase() {
    val arena: BaseArena get() = parent as BaseArena

    /**
     * A uniform draw across the x range; a range of a single value always gives that value.
     */
    fun randomX(): Float = xRange.start + Random.nextFloat() * (xRange.endInclusive - xRange.start)

    fun randomZ(): Float = zRange.start + Random.nextFloat() * (zRange.endInclusive - zRange.start)

    fun isNight(): Boolean = Daylight.isNight()

    /** Shows [actor] in the arena. */
    fun show(actor: CreatureActor) {
        // An actor that already has a parent is left where it is, so a second call adds nothing.
        if (actor.parent == null) arena.container.addChild(actor)
    }
}
