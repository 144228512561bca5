package horse

import creature.ActorScript
import geom.Vector2
import nav.NavGraph

/**
 * Horse script.
 */
open class HorseScript : ActorScript("horse") {

    protected fun getHorse (): Horse {
        return this.creature as Horse
    }

    /** The script runs and its horse is on its level. */
    val isReady: Boolean
        get() = isRunning && arenaActor.state2 != arena.LandscapeLevel.LevelId.none()
    override fun getTransitionDelay(cur: String, next: String): Float {
        // Transition delays are in seconds. Rules are checked in order and the first match wins,
        // so specific pairs must stay above the general ones.
        if (cur == "walk/default" && next == "walk/turn") {
            return 0.2f
        } else if (cur == "walk/default" && next == "walk/end") {
            return 0.1f
        } else if (cur == Horse.specialAnimations[2] || next == Horse.specialAnimations[2]) {
            return 0.8f
        } else if (cur == "walk/default" && next.startsWith("tracks/")) {
            return 0.25f
        } else if (cur == "run/default" && next == "run/turn") {
            return 0.5f
        } else if (cur == "run/default" && next == "run/end") {
            return 0.25f
        } else if (cur == "run/end" && next == Horse.specialAnimations[0]) {
            return 0.4f
        } else if (next == Horse.specialAnimations[0]) {
            return 0.2f
        } else if (next == Horse.specialAnimations[3]) {
            return 0.2f
        } else if (next == "walk/turn") {
            return 0.35f
        } else {
            return super.getTransitionDelay(cur, next)
        }

    }

    /** Called when the landscape is shown or hidden. */
    open fun onVisibilityChanged(showFlag: Boolean) {
    }

    override fun doTick(dt: Long) {
        super.doTick(dt)
        onUpdate(dt)
    }

    /** Called every frame the script runs, after its commands, with the frame's [dt] in milliseconds. */
    protected open fun onUpdate(dt: Long) {
    }

    companion object HorseScriptCompanion {
        /** The position of the graph's node nearest to [p] (x and z). */
        fun NavGraph.toPoint(p: Vector2): Vector2 =
            getNodes().values.minByOrNull { it.position.distanceTo(p) }?.position ?: p

        fun Vector2.distanceTo(o: Vector2): Float = kotlin.math.hypot(x - o.x, y - o.y)
    }
}
