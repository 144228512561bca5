/*
 * Keeps a sound's volume, pan, loop count and mute, turns them into left and right levels, and
 * hands these to its SoundPlayer when play() starts a stream. Setters made after play() change the
 * running stream at once; those made before only take effect on the next play().
 */
package sound

/** One sound to play: its volume, stereo pan (-1 left .. 1 right), loop count and mute. */
class SoundClip(private val player: SoundPlayer, val path: String) {
    var name: String = path
    private var loopCount = 0
    private var volume = 1f
    private var pan = 0f
    private var muted = false
    /**
     * 0 means no stream: not started, stopped, or a missing file; the player ignores calls with
     * it.
     */
    private var streamId = 0

    var isPlaying = false
        private set

    /** -1 loops without end; 0 plays once. */
    fun setLoopCount(count: Int) {
        loopCount = count
    }

    fun setVolume(volume: Float) {
        this.volume = volume
        apply()
    }

    fun getVolume(): Float = volume

    fun setPan(pan: Float) {
        this.pan = pan.coerceIn(-1f, 1f)
        apply()
    }

    fun getPan(): Float = pan

    fun setMuted(muted: Boolean) {
        this.muted = muted
        apply()
    }

    fun play() {
        val (left, right) = levels()
        streamId = player.start(player.soundId(path), left, right, loopCount)
        isPlaying = true
    }

    fun stop() {
        player.stop(streamId)
        streamId = 0
        isPlaying = false
    }

    private fun levels(): Pair<Float, Float> {
        val v = if (muted) 0f else volume
        // Pan lowers only the far side: volume 0.8 and pan 0.5 give left 0.4 and right 0.8.
        return Pair(v * minOf(1f, 1f - pan), v * minOf(1f, 1f + pan))
    }

    private fun apply() {
        val (left, right) = levels()
        player.setVolume(streamId, left, right)
    }
}
