package spine.actor

/**
 * How to play an animation on a track: looped, queued after the track's last entry (after
 * [delay] seconds), reversed, forced to restart, with a mix duration (NaN for the default mix)
 * and a time scale.
 */
class AnimationOptions(
    val name: String,
    loop: Boolean = false,
    queued: Boolean = false,
    reverse: Boolean = false,
    val delay: Float = 0f,
    val mixDuration: Float = Float.NaN,
    val timeScale: Float = 1f,
    forced: Boolean = false,
    reset: Boolean = false,
) {
    val isLoop = loop
    val isQueued = queued
    val isReverse = reverse
    val isForced = forced
    val isReset = reset
    /**
     * Cancelling only sets the flag; nothing here stops an entry already playing.
     */
    private var cancelled = false

    /**
     * Never queued: reverse is the fourth parameter, so this form passes false for queued.
     */
    constructor(name: String, loop: Boolean, reverse: Boolean) : this(name, loop, false, reverse)

    fun isCancelled(): Boolean = cancelled

    fun cancel() {
        cancelled = true
    }

    override fun toString(): String = "AnimationOptions(name=$name, loop=$isLoop, queued=$isQueued, reverse=$isReverse)"
}
