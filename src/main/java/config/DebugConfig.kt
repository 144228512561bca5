package config

/** Debug switches of the engine. */
object DebugConfig {
    /** Checks GL status after frame buffer binds. */
    @JvmField
    var checkGlErrors: Boolean = false
}
