package action

import arena.ArenaScript
import geom.Vector2
import math.Vector3
import spine.actor.SpineActor

/**
 * The script's movement helper: the inertia mode of its moves, the current velocity and the flip
 * flag under which steps keep the actor's facing.
 */
class ScriptCommands(private val script: ArenaScript) {
    var inertia: SpineActor.InertiaMode? = null
    var isFlipped = false
    private var vector = Vector3(0f, 0f, 0f)

    fun setInertiaMode(mode: SpineActor.InertiaMode) {
        inertia = mode
    }

    /**
     * The script's speed, or what the actor's speed resolver gives for the clip on track 0 and
     * how far it has played (0..1).
     */
    fun getSpeed(): Float {
        val base = script.getSpeed()
        val resolver = script.arenaActor.speedResolver ?: return base
        val entry = script.arenaActor.trackEntries[0]
        // Zero duration gives 0 rather than dividing by zero. The modulo wraps looping clips:
        // trackTime 2.5 of duration 1 gives 0.5.
        val progress = if (entry == null || entry.trackDuration <= 0f) 0f else (entry.trackTime / entry.trackDuration) % 1f
        val resolved = resolver(script.arenaActor.trackAnimNames[0] ?: "", progress)
        // A NaN from the resolver falls back to the script speed.
        return if (resolved.isNaN()) base else resolved
    }

    fun getVector(): Vector3 = vector

    fun setVector(value: Vector3) {
        vector = value
    }

    /** Moves the actor along [direction] (world x, z) at [speed] units per second for [dt] seconds. */
    fun moveTo(direction: Vector2, speed: Float, dt: Float) {
        // Stored as a velocity with y 0 so getVector can report it. Direction (1, 0), speed 2 and
        // dt 0.5 move x by 1.
        vector = Vector3(direction.values[0] * speed, 0f, direction.values[1] * speed)
        val actor = script.actor
        actor.worldX = actor.worldX + vector.data[0] * dt
        actor.worldZ = actor.worldZ + vector.data[2] * dt
    }
}
