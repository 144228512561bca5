package action

import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.AnimationOptions

/**
 * Plays [name] on track 0 at once, with no mix. A looping animation completes the command at
 * once; any other completes it when the animation has played to its end.
 */
open class PlayCommand(override val name: String, val loop: Boolean = false, val backward: Boolean = false) : Action() {
    protected var entry: SpineTrackEntry? = null

    private var entryCallback: ((SpineTrackEntry) -> Unit)? = null

    /**
     * Overridden without super, so onBegin and activate never run and the clip starts exactly
     * once.
     */
    override fun start() {
        onStart()
    }

    /** Starts the animation; a subclass that adds to the start calls this where the clip should begin. */
    override fun onStart() {
        applyAnimation()
    }

    override fun applyAnimation() {
        entry = play()
        // The callback only hears an entry that exists. A clip that could not start gives it
        // nothing.
        entry?.let { entryCallback?.invoke(it) }
        // A looping clip keeps playing on track 0 while the queue moves on. A null entry means
        // nothing played.
        if (entry == null || loop) {
            complete()
        }
    }

    protected open fun play(): SpineTrackEntry? {
        return script.getScriptHelper().playAnimation(0, AnimationOptions(name, loop, false, backward, 0f, 0f))
    }

    override fun update(dt: Float) {
        super.update(dt)
        // super.update may already have completed the command through a frame callback.
        if (isFinished) return
        // A subclass that starts its clip itself is done with the clip on track 0.
        val e = entry ?: script.arenaActor.trackEntries[0]
        // A clip that has stopped playing counts as done, not only one that reached its end.
        if (e == null || e.isComplete || !e.isPlaying) {
            complete()
        }
    }

    override fun describe(): String = "play($name, loop=$loop)"

    /** The entry the animation plays on; null before it starts or when it could not. */
    fun getTrackEntry(): SpineTrackEntry? = entry

    val currentEntry: SpineTrackEntry?
        get() = entry

    /** [callback] hears the track entry the animation starts with. */
    fun onTrackEntry(callback: (SpineTrackEntry) -> Unit) {
        entryCallback = callback
    }

    fun onEntry(callback: (SpineTrackEntry) -> Unit) {
        onTrackEntry(callback)
    }
}
