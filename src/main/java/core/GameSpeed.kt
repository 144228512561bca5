package core

/** How fast the village's time runs against the clock. */
object GameSpeed {
    /**
     * Read from the build config on every access, not cached.
     */
    val factor: Float get() = app.BuildConfig.timeSpeed
}
