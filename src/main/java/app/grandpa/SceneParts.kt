package app.grandpa

import action.ScriptCommands
import geom.Vector2
import landscape.LandscapeContext
import math.Vector3
import spine.actor.SpineActor
import kotlin.math.exp

/** The weather and time of day a scene asks about. */
class ScenePhase(private val context: LandscapeContext) {
    fun isRainy(): Boolean = context.weather.isRaining()

    fun isWarm(): Boolean = context.weather.isWarm()

    fun isMorning(): Boolean = context.isMorning()
}

/** Grandpa's drift (the script's move vector) as the physical scenes (swimming) push and damp it. */
class Inertia(private val commands: ScriptCommands) {
    fun setMode(mode: SpineActor.InertiaMode) {
        commands.setInertiaMode(mode)
    }

    /** The drift's x and z, to read or set. */
    val velocity = Velocity()

    inner class Velocity {
        var x: Float
            get() = commands.getVector().data[0]
            set(value) {
                commands.getVector().data[0] = value
            }

        var z: Float
            get() = commands.getVector().data[2]
            set(value) {
                commands.getVector().data[2] = value
            }
    }

    /** Adds [push] to the drift. */
    fun add(push: Vector3) {
        val v = commands.getVector().data
        commands.setVector(Vector3(v[0] + push.data[0], v[1] + push.data[1], v[2] + push.data[2]))
    }

    /** Eases the drift's x and z toward [target] (x, z), keeping exp(-rate * dt) of the gap. */
    fun dampTo(target: Vector2, rate: Float, dt: Float) {
        val keep = exp(-rate * dt)
        val v = commands.getVector().data
        v[0] = target.values[0] + (v[0] - target.values[0]) * keep
        v[2] = target.values[1] + (v[2] - target.values[1]) * keep
    }
}
