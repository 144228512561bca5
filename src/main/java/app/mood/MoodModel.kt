package app.mood

import app.AppContext
import kotlin.math.min

/**
 * How calm grandpa is: a progress from 0 (fed up) to 1 (calm) that each disturbance lowers and
 * that recovers by [RECOVERY_PER_MINUTE] each minute left alone.
 */
class MoodModel {
    private var value = 1f
    private var stamp = AppContext.currentTimeMillis()

    fun progress(): Float {
        // Recovery is counted from the last setProgress and capped at 1: 0.2 left alone for 3
        // minutes gives 0.5.
        val minutes = (AppContext.currentTimeMillis() - stamp) / 60000f
        return min(1f, value + minutes * RECOVERY_PER_MINUTE)
    }

    fun setProgress(v: Float) {
        // The value is clamped to 0..1, and the stamp restarts recovery from now.
        value = v.coerceIn(0f, 1f)
        stamp = AppContext.currentTimeMillis()
    }

    /** 0 while fed up (below [ANGRY]), 1 otherwise. */
    fun phase(): Int = if (progress() < ANGRY) 0 else 1

    /** 1 happy, 2 sad, 0 plain. */
    fun level(): Int {
        val p = progress()
        // Plain covers the range from ANGRY (0.3) up to but not including HAPPY (0.8).
        return if (p >= HAPPY) 1 else if (p < ANGRY) 2 else 0
    }

    fun reset() {
        setProgress(1f)
    }

    companion object {
        const val RECOVERY_PER_MINUTE = 0.1f
        const val ANGRY = 0.3f
        const val HAPPY = 0.8f
    }
}
