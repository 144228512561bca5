package horse

import creature.ScriptBase

/**
 * Horse script.
 */
abstract class HorseScript : ScriptBase("horse") {

    protected fun getHorse (): Horse {
        return this.creature as Horse
    }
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

    companion object HorseScriptCompanion {
    }
}
