package sound

import landscape.LandscapeContext
import wind.WindModel

/**
 * The landscape's sound switch: once started, the landscape is heard only while it plays; the
 * wind model is kept for the sounds that follow the wind.
 */
class SoundController(private val context: LandscapeContext, val windModel: WindModel) {
    private var play = false
    private var started = false

    /** The landscape plays (true) or is paused. */
    fun setPlay(play: Boolean) {
        this.play = play
        apply()
    }

    /** Starts following the play state. */
    fun start() {
        started = true
        apply()
    }

    /** Stops; the landscape's audio is left on. */
    fun stop() {
        started = false
        // Audio is turned back on, so stop() never leaves the landscape muted.
        context.audio.isEnabled = true
    }

    private fun apply() {
        // Before start() the play state is only kept; start() applies it.
        if (started) context.audio.isEnabled = play
    }
}
