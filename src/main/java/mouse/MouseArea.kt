package mouse

import critter.CreaturePart
import geom.Vector2
import kotlin.random.Random

/** The mice's corner by the barn: their burrows (world x and depth) and the grass about them. */
class MouseArea : CreaturePart(-800f..-300f, 1050f..1250f) {
    /**
     * Each burrow's x and depth lie inside the two ranges passed to CreaturePart.
     */
    private val burrows = listOf(Vector2(-720f, 1080f), Vector2(-560f, 1160f), Vector2(-380f, 1100f))

    /** One of the burrows, at random. */
    fun getBurrow(): Vector2 = burrows[Random.nextInt(burrows.size)]
}
