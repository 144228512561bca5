/*
 * Bench target used while the music_play setting is on. It runs DogIdleAction over the range -180
 * to 100 and keeps the route.
 */
package dog

import animal.behavior.TargetScriptAnimal
import arena.LandscapeLevel as Location

class MusicBenchScript(private val script: Script) : TargetScriptAnimal(Location.Kind.BENCH) {

    @Override
    override fun createScript() = DogIdleAction()

    init {
        speed = 34
        moveSpeed = 50f
        range(-180f, 100f)
        skipRoute = false
        redrawEnabled = true
    }

    override fun checkInteractable(): Boolean {
        return script.settings.has("music_play")
    }
}
