package rs.lib.mp.pixi

/** Verbose logging of the display engine. */
object DebugFlags {
    /**
     * JvmField makes Java read and write this as a plain static field.
     */
    @JvmField
    var enabled: Boolean = false
}
