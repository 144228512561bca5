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
        // The move vector's data holds x at index 0, y at 1 and z at 2. y is left alone here and
        // in dampTo.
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
        // A new vector is built and set, so the push adds to y as well.
        commands.setVector(Vector3(v[0] + push.data[0], v[1] + push.data[1], v[2] + push.data[2]))
    }

    /** Eases the drift's x and z toward [target] (x, z), keeping exp(-rate * dt) of the gap. */
    fun dampTo(target: Vector2, rate: Float, dt: Float) {
        // With rate 2 and dt 0.5, keep is e^-1, about 0.37, so x at 10 easing toward 0 becomes
        // about 3.7. Two steps of dt 0.25 keep the same share, so the ease does not depend on
        // frame rate.
        val keep = exp(-rate * dt)
        val v = commands.getVector().data
        v[0] = target.values[0] + (v[0] - target.values[0]) * keep
        // The target's second value is z, so it goes to index 2.
        v[2] = target.values[1] + (v[2] - target.values[1]) * keep
    }
}

/** The script's movement as the physical scenes (skiing) set it up: inertia and the velocity aimed at. */
class Movement(private val commands: ScriptCommands) {
    /** Kept for the scenes' set-up; the script's moves glide without friction or braking. */
    var friction = 1f
        /**
         * Only stored: nothing in this class applies friction or braking to the vector.
         */
        private set
    var braking = true
        private set

    fun setInertiaMode(mode: SpineActor.InertiaMode) {
        commands.setInertiaMode(mode)
    }

    fun setFriction(value: Float) {
        friction = value
    }

    fun setBraking(value: Boolean) {
        braking = value
    }

    /** The move vector (x, y, z) the script drives the actor by. */
    fun targetVelocity(): Vector3 = commands.getVector()
}

/** Grandpa's work stage (1 keen, 2 tired, 0 plain) and age (how calm he is, 0..1), from his mood. */
class WorkProgress(private val mood: app.mood.MoodModel) {
    /**
     * stage and age pass the mood's level and progress straight through.
     */
    fun stage(): Int = mood.level()

    fun age(): Float = mood.progress()
}

/** The yard: blocked while a two-person scene holds it, and its climate. */
class Environment(private val arena: village.VillageArena) {
    /**
     * The same test as GrandpaWorld's overlay.
     */
    fun isBlocked(): Boolean = arena.interactionController.currentInteraction != null

    val climate: Climate
        get() = Climate(arena.landscapeContext)

    class Climate(private val context: LandscapeContext) {
        val weather: landscape.LandscapeWeather
            get() = context.weather
    }
}

/** The scene's stage: the arena's display container, whether it is gone, and its spot graph. */
class Stage(private val arena: village.VillageArena) {
    val isDisposed: Boolean
        get() = arena.isDisposed

    val container: rs.lib.mp.pixi.DisplayObjectContainer
        get() = arena.container

    val spotGraph = SpotGraph()

    /**
     * createPath returns the ids unchanged, so no nodes are added or reordered.
     */
    class SpotGraph {
        /** The route through the nav nodes [ids], in that order. */
        fun createPath(ids: List<Int>): List<Int> = ids
    }
}
