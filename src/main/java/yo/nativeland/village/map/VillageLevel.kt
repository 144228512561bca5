package yo.nativeland.village.map

import arena.LandscapeLevel
import scene.ArenaBaseComponent
import yo.lib.mp.gl.landscape.actor.LandscapeActor

/** A level of the village: a flat strip of ground at one depth, known by its kind. */
class VillageLevel(kind: LevelId, z: Float) : LandscapeLevel(kind, z) {
    /**
     * A plain holder of the level's name, for callers that want only that.
     */
    class Info(private val name: String) {
        fun getName(): String = name
    }

    /**
     * Fixed when the level is made: the name of the kind passed in.
     */
    private val info = Info(kind.name)

    /** An animal walks on to the level above or below (a transition's motion). */
    override val upAnim = AnimationState("walk/default", false)
    /**
     * Both ways use the same non-looping walk clip.
     */
    override val downAnim = AnimationState("walk/default", false)

    /**
     * Always the one Info made with the level.
     */
    fun getInfo(): Info = info

    /** The segments that draw the level's surface. */
    fun getActors(): Array<LandscapeActor> = createActors()

    /**
     * Adds nothing to the landscape for this level.
     */
    override fun buildLevel(landscape: ArenaBaseComponent) {
    }
}
