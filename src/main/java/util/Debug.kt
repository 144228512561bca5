package util

import rs.core.event.EventLoop

/** The landscape's debug switches: actors frozen (told to listeners when it changes), test mode and screenshot mode. */
object Debug {
    /** A switch that tells its listeners its new value when it changes. */
    class Switch(private var value: Boolean) : EventLoop<Boolean>() {
        fun getValue(): Boolean = value

        fun setValue(value: Boolean) {
            if (this.value == value) return
            this.value = value
            dispatch(value)
        }
    }

    /**
     * Listeners hear only real changes: setting the value it already has is ignored.
     */
    private val actorsFrozen = Switch(false)

    @JvmStatic
    fun getActorsFrozen(): Switch = actorsFrozen

    @JvmField
    var isTestMode = false

    @JvmField
    var isScreenshotMode = false
}
