package app.command

import action.Animation

/**
 * Plays a [group] animation (e.g. a "motion" between levels) that leads to [levelName].
 */
class PlayAnimationCommand(animName: String, private val group: String, private val levelName: String, loop: Boolean) : Animation(animName, loop) {
    /**
     * Reads as group(clip -> level).
     */
    override fun describe(): String = "$group($name -> $levelName)"
}
