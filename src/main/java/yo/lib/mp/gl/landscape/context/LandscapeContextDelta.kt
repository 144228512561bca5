package yo.lib.mp.gl.landscape.context

/** What changed in a landscape context. */
class LandscapeContextDelta {
    /** Everything changed (a new landscape, season or time). */
    @JvmField
    var all = false

    /** The light changed. */
    @JvmField
    var light = false

    /** Something changed. */
    @JvmField
    var changed = false

    @JvmField
    var cultureChanged = false

    /**
     * Lists every flag, for logs.
     */
    override fun toString(): String = "LandscapeContextDelta(all=$all, light=$light, changed=$changed, cultureChanged=$cultureChanged)"
}
