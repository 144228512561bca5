package stage

/** What the stage keeps off screen. */
object ScreenConfig {
    /** How far beyond the view's edge a long actor (a horse with its cart) waits, in world units. */
    fun offscreenOffset(): Float = 500f
}
