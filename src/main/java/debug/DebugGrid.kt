package debug

/** Switches the arena's debug grid: while enabled, the arena draws the projected world grid. */
object DebugGrid {
    @JvmField
    var enabled = false
}
