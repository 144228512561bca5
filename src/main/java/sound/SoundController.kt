package sound

import landscape.LandscapeContext
import wind.WindModel
import kotlin.math.abs

/** The village's ambient sound: the wind's loop, louder the stronger the wind, while the landscape plays. */
class SoundController(private val context: LandscapeContext, private val wind: WindModel) {
    private var play = false
    private var started = false
    private var windLoop: SoundClip? = null

    private val onWind: (WindModel) -> Unit = { updateVolume() }

    fun i(play: Boolean) {
        this.play = play
        update()
    }

    /** Starts the sounds (they play while the landscape plays). */
    fun j() {
        started = true
        wind.changed.add(onWind)
        update()
    }

    /** Stops the sounds for good. */
    fun f() {
        started = false
        wind.changed.remove(onWind)
        update()
    }

    private fun update() {
        if (started && play) {
            if (windLoop == null) {
                windLoop = context.soundPlayer.createClip("village/wind_loop.ogg").also {
                    it.setLoopCount(-1)
                    it.setVolume(windVolume())
                    it.play()
                }
            }
        } else {
            windLoop?.stop()
            windLoop = null
        }
    }

    private fun updateVolume() {
        windLoop?.setVolume(windVolume())
    }

    /** Silent at calm, full at 10 m/s and more. */
    private fun windVolume(): Float = (abs(wind.getSpeed()) / 10f).coerceIn(0f, 1f)
}
