package sound

import landscape.LandscapeContext

/** Makes an arena's sounds from its landscape context. */
object ArenaSoundsFactory {
    /**
     * Each call wraps the context's sound player in a new ArenaSounds.
     */
    @JvmStatic
    fun create(context: LandscapeContext): ArenaSounds = ArenaSounds(context.soundPlayer)
}
