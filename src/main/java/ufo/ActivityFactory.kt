package ufo

import arena.ArenaActor as SceneActor

/**
 * The script an actor runs for a UFO scene: when it starts, it makes the scene ([createScene]),
 * which adds this actor's steps to it and starts the UFO's.
 */
abstract class ActivityFactory(name: String) : UfoSceneScript(name) {
    abstract fun createScene(): ArenaActor

    fun actor(): SceneActor = arenaActor

    override fun onStart() {
        super.onStart()
        // A new scene is made on each start, after the base start has run.
        createScene().start(this)
    }
}
