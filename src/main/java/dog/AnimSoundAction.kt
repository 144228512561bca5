package dog

import action.Animation
import util.Helpers

class AnimSoundAction(animName: String) : Animation(animName) {
    /**
     * Plays a random sound on each "snd" animation event, choosing the winter set when the season
     * is winter.
     */
    init { onEvent { e -> if (e == "snd") {
        val winter: Boolean = script.viewport.context.weather.season == "winter"
        script.soundPlayer.play(
            Helpers.pickRandom(*(if (winter) Dog.winterSounds else Dog.defaultSounds)))
    } } }
}
