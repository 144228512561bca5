package sound

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import java.io.IOException

/**
 * Plays short sounds from the app's assets (under "sounds/"; ".ogg" is added to a path without an
 * extension) through a SoundPool. A missing file plays as silence.
 */
class SoundPlayer(private val context: Context) {
    /**
     * At most 8 streams play at once; beyond that SoundPool stops one to make room.
     */
    private val pool: SoundPool = SoundPool.Builder()
        .setMaxStreams(8)
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
        .build()
    private val soundIds = HashMap<String, Int>()
    private val clipsById = HashMap<String, SoundClip>()

    /** The pool's id of the sound at [path], loading it on first use; 0 for a missing file. */
    fun soundId(path: String): Int = soundIds.getOrPut(path) {
        // Only the last path segment is checked for a dot: "birds/sparrow" loads
        // "sounds/birds/sparrow.ogg", and "a.b/c" gets ".ogg" too.
        val asset = "sounds/" + if (path.substringAfterLast('/').contains('.')) path else "$path.ogg"
        try {
            context.assets.openFd(asset).use { pool.load(it, 1) }
        } catch (e: IOException) {
            // 0 is cached like any id, so a missing file is looked up only once.
            0
        }
    }

    fun createClip(path: String): SoundClip = SoundClip(this, path)

    fun play(path: String, loop: Boolean = false, volume: Float = 1f): SoundClip {
        val clip = createClip(path)
        clip.setLoopCount(if (loop) -1 else 0)
        clip.setVolume(volume)
        clip.play()
        return clip
    }

    /** Like play, but first stops the clip played before under the same id. */
    fun playWithId(id: String, path: String, loop: Boolean = false, volume: Float = 1f): SoundClip {
        // The old clip is stopped before the new one plays, so one id never has two clips.
        clipsById.remove(id)?.stop()
        val clip = play(path, loop, volume)
        clipsById[id] = clip
        return clip
    }

    internal fun start(soundId: Int, left: Float, right: Float, loop: Int): Int =
        if (soundId == 0) 0 else pool.play(soundId, left, right, 1, loop, 1f)

    internal fun setVolume(streamId: Int, left: Float, right: Float) {
        if (streamId != 0) pool.setVolume(streamId, left, right)
    }

    internal fun stop(streamId: Int) {
        if (streamId != 0) pool.stop(streamId)
    }

    fun release() {
        pool.release()
        soundIds.clear()
        clipsById.clear()
    }

    /** Silences every sound that plays now. */
    fun stop() {
        pool.autoPause()
        // The map is emptied, so a later playWithId does not stop these paused streams.
        clipsById.clear()
    }
}
