package arena

import android.os.Handler
import android.os.Looper
import sound.SoundClip
import sound.SoundPlayer

/**
 * The looping sounds of an arena (rain, wind ...), each known by its name: started once with a
 * fade-in, stopped by name; a name that plays already is not started again.
 */
class SoundLoops(private val player: SoundPlayer) {
    /** A loop: its name and its file; without a path the file is "village/<name>.ogg". */
    class Loop(val name: String, path: String?) {
        val path: String = path ?: "village/$name.ogg"
    }

    private val clips = LinkedHashMap<String, SoundClip>()
    private val handler = Handler(Looper.getMainLooper())

    fun isPlaying(name: String): Boolean = clips[name]?.isPlaying == true

    /** Starts the loop at volume 0 and raises it to full over fadeInMs. */
    fun start(loop: Loop, fadeInMs: Int) {
        // A loop already playing keeps its clip, and no new fade starts.
        if (isPlaying(loop.name)) return
        val clip = player.createClip(loop.path)
        clip.name = loop.name
        clip.setLoopCount(-1)
        clips[loop.name] = clip
        // At least one step: 250 ms gives 2 steps, 50 ms or 0 ms gives 1.
        val steps = (fadeInMs / FADE_STEP_MS).coerceAtLeast(1)
        clip.setVolume(if (fadeInMs > 0) 0f else 1f)
        clip.play()
        for (i in 1..steps) {
            // Step i sets i/steps at i × 100 ms: 300 ms gives 1/3, 2/3, 1. A stopped or restarted
            // loop's old steps do nothing, since their clip is no longer the one under the name.
            handler.postDelayed({ if (clips[loop.name] === clip) clip.setVolume(i.toFloat() / steps) }, i * FADE_STEP_MS.toLong())
        }
    }

    fun stop(name: String) {
        // Removed first, so its pending fade steps find no clip and do nothing.
        clips.remove(name)?.stop()
    }

    /** Stops every loop. */
    fun cancelAll() {
        // The keys are copied, because stop() removes from the map while it is iterated.
        for (name in clips.keys.toList()) stop(name)
    }

    /** Stops every loop and drops the pending fades. */
    fun release() {
        cancelAll()
        // Passing null removes every pending fade this handler holds.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val FADE_STEP_MS = 100
    }
}
