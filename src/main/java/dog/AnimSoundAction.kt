/*
 * Plays a randomly picked dig sound, from the winter set when the season id is "winter", each time
 * its animation fires an "snd" event.
 */
package dog

import action.Animation
import util.Helpers

class AnimSoundAction(animName: String) : Animation(animName) {
    init { onEvent { e -> if (e == "snd") {
        val winter: Boolean = script.getLandscape().context.model.seasonState.seasonId == "winter"
        script.getSoundPlayer().play(
            Helpers.pick(if (winter) DogActor.getVillageDigWinterFrames() else DogActor.getVillageDigFrames()))
    } } }
}
