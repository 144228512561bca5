/*
 * Plays soundPath once without looping at volume and completes within start.
 */
package app.command

import action.Action

open class PlaySoundCommand(private val soundPath: String) : Action() {
    var soundId: Long = 0L
    var volume: Float = 1f

    override fun start() {
        // A soundId of 0 plays without an id. Any other value is passed to playWithId as a decimal
        // string.
        if (soundId == 0L) {
            script.getSoundPlayer().play(soundPath, loop = false, volume)
        } else {
            script.getSoundPlayer().playWithId(soundId.toString(), soundPath, loop = false, volume)
        }
        complete()
    }

    override val label: String = "playSound($soundPath)"
    override fun describe(): String {
        return label
    }
}
