/*
 * Makes the horse graze: onStart starts the actor unless it is hidden and installs a graze/walk
 * override at speed 0.2 with projected-scale points, and onStop clears the override.
 */
package horse

import creature.ActorScript
import motion.SpeedConfig
import spine.actor.FloatValue

class HorseGrazeScript : ActorScript("horse_graze") {
    override fun onStop() {
        getSpineActor().setOverrideState(null)
    }

    override fun onStart() {
        if (getSpineActor().isHiddenFlag.not()) {
            getSpineActor().startActor()
        }
        val actor = getSpineActor()
        val state = SpeedConfig()
        state.name = "graze/walk"
        state.speed = 0.2f
        state.startPoint = FloatValue(getSpineActor().getProjectedScale() * 186.1f)
        state.endPoint = FloatValue(getSpineActor().getProjectedScale() * 224.0f, getSpineActor().getProjectedScale() * 193.0f)
        actor.setOverrideState(state)
    }

    companion object HorseGrazeScriptCompanion {
    }
}
