package ufo

import action.Action
import action.PlayCommand
import arena.ArenaScript
import arena.ArenaActor as SceneActor

/**
 * One side of a UFO scene: steps (actions, animations, callbacks, scripts) that run one after
 * another. A blank Action is a meeting point: it ends when the other side has reached its blank
 * Action of the same rank.
 */
abstract class UfoSceneScript(id: String) : ArenaScript(id) {
    /** The scene this script plays a side of. */
    var scene: ArenaActor? = null

    fun addAction(action: Action) {
        // Only an exact Action, not a subclass, counts as a meeting. Without a scene it is just
        // added as a step.
        if (action.javaClass == Action::class.java) scene?.addMeeting(this, action)
        add(action)
    }

    /** Plays [name] once on the body track and waits for its end. */
    fun addAnimation(name: String) {
        add(PlayCommand(name))
    }

    fun addActivity(script: ArenaScript) {
        add(script)
    }

    fun arenaActor(): SceneActor = arenaActor

    /** The arena's UFO. */
    fun findUfo(): UfoActor = arenaActor.arena.container.children.first { it is UfoActor } as UfoActor

    override fun doTick(dt: Long) {
        super.doTick(dt)
        // Each side's tick checks the meetings, so a pair ends on the next tick of either side
        // once both have arrived.
        scene?.meet()
    }
}
