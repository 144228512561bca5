/*
 * Drives the Spine animation state of a script's actor track by track, and keeps the actor's
 * parallel arrays of entries and clip names in step with what the state plays. playAnimation does
 * the main work: it either reuses the running entry or asks the state for a new one. It then sets
 * the new entry's mix and speed, applies it with a zero-length update and records it. play and
 * queue only wrap playAnimation, and stop empties a track and clears its name. Host and spine are
 * read through the script on every access, so they follow whatever actor and skeleton the script
 * holds at the time.
 */
package arena

import kotlin.math.abs
import rs.core.MpLogger
import rs.core.debug
import rs.core.severe
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.AnimationOptions

open class AnimationTrackController(private val script: ScriptArenaActor) {
    private val host get() = script.arenaActor
    private val spine get() = script.spineObject

    fun reset() {
        host.resetAllTracks()
    }

    /**
     * True only when a track has both an entry and a non-empty name; stop clears the name but
     * keeps the entry, so a stopped track reports false.
     */
    fun hasAnimation(track: Int): Boolean {
        return host.trackEntries[track] != null && host.trackAnimNames[track].isNotEmpty()
    }

    open fun playAnimation(track: Int, options: AnimationOptions): SpineTrackEntry? {
        val trackEntry = host.trackEntries[track]
        val currentAnimationName = host.trackAnimNames[track]
        val playedPreviously = host.trackEntries[track]
        // The running entry is reused when the name is the same, it is still playing, the request
        // is neither forced nor queued, it is unfinished or the request loops, and the entry still
        // names an animation; e.g. play(0, "walk") twice keeps the cycle going instead of
        // restarting it.
        if (
            trackEntry?.isPlaying == true
            && !options.isForced
            && options.name == currentAnimationName
            && !options.isQueued
            && (!trackEntry.isComplete || options.isLoop)
            && playedPreviously?.getAnimationName() != null
        ) {
            // Looping can only be switched on here, never off.
            if (options.isLoop) {
                trackEntry.setLoop(true)
            }
            host.onAnimationStarted(track, options, trackEntry)
            return playedPreviously
        }
        // An empty track above 0, or a non-queued request with a delay, first gets an empty
        // animation with zero mix and then the clip added after options.delay; queued requests
        // append; all others replace the track at once. Delays at or below 0.000001 count as none.
        val trackEntry1 = when {
            //if track is not 0 and previous animation was empty, do not use set
            track > 0 && currentAnimationName == "" ->  {
                spine.state.setEmptyAnimation(track, 0f)
                spine.state.addAnimation(track, options.name, options.isLoop, options.delay)
            }
            options.isQueued -> spine.state.addAnimation(track, options.name, options.isLoop, options.delay)
            options.delay > 0.000001f -> {
                spine.state.setEmptyAnimation(track, 0f)
                spine.state.addAnimation(track, options.name, options.isLoop, options.delay)
            }
            else -> spine.state.setAnimation(track, options.name, options.isLoop)
        }
        // A null entry means the state could not start a clip of that name; the track's entry is
        // dropped and null returned, and the recorded name stays as it was.
        if (trackEntry1.isNull()) {
            host.trackEntries[track] = null
            var s = "===" + host.getName() + ": No such animation \"" + options.name + "\" track:" + track
            if (spine.state.isNull()) {
                s += " (state.isNull=true)"
            }
            severe(s)
            return null
        }
        // A NaN mix asks the script for the transition delay from the previous name to the new
        // one. A timeScale that is not finite (NaN fails the abs test) falls back to the script's
        // speed for the animation. Either is multiplied by the speed factor, e.g. 2 × 0.5 gives 1.
        var mixDuration = (if (options.mixDuration.isNaN()) script.getTransitionDelay(host.trackAnimNames[track], options.name) else options.mixDuration)
        val timeScale = script.getSpeedFactor() * (if (abs(options.timeScale) <= Float.MAX_VALUE) options.timeScale else script.getSpeedForAnim(track, options.name))
        trackEntry1.setMixDuration(mixDuration)
        trackEntry1.setTimeScale(timeScale)
        if (options.isReverse) {
            trackEntry1.setReverse(true)
            spine.update(0f)
        }
        // A zero-time update applies the new entry to the skeleton now without advancing it.
        spine.update(0f)
        if (MpLogger.rd && (script.isDebug || host.isDebugMode)) {
            val dur = trackEntry1.getTrackDuration()
            var s = "playAnimation  " + host.getName() + ": tr" + track + ": \"" + currentAnimationName + "\" > \"" + options.name + "\" mix=" + mixDuration + " loop=" + options.isLoop + " dur=" + dur
            if (timeScale != 1.0f) {
                s += " speed=${timeScale}"
            }
            if (options.isQueued) {
                s += " queue"
            }
            if (options.isReverse) {
                s += " reverse"
            }
            if (options.isQueued && options.delay > 0.000001f) {
                s += " delay=" + options.delay
            }
            debug(s)
            if (options.name == host.trackAnimNames[track]) {
                debug("===  " + host.getName() + ": condition to reuse: " + (!options.isQueued) + " && (" + (if (trackEntry != null && !trackEntry.isComplete) true else false) + " || " + options.isLoop + ")")
            }
        }
        // Recorded only after success, so the next call's reuse test compares against this clip.
        host.trackAnimNames[track] = options.name
        host.trackEntries[track] = trackEntry1
        host.onAnimationStarted(track, options, trackEntry)
        return trackEntry1
    }

    /** Sets the mix duration of the track's current entry; a track with no entry is left alone. */
    fun setTrackSpeed(track: Int, mixDuration: Float) {
        host.trackEntries[track]?.mixDuration = mixDuration
    }

    /** Plays [animationName] on [track]; [queued] puts it after the entries already there. */
    fun play(track: Int, animationName: String, loop: Boolean = true, queued: Boolean = false): SpineTrackEntry? {
        return playAnimation(track, AnimationOptions(animationName, loop, queued = queued))
    }

    /**
     * A track whose name is already empty is left untouched; a NaN mix becomes 0, so the track
     * empties at once. The entry in trackEntries is kept.
     */
    fun stop(track: Int, mixDuration: Float = 0f) {
        var mixDuration = mixDuration
        if (host.trackAnimNames[track] == "") return
        if (mixDuration.isNaN()) {
            mixDuration = 0f
        }
        spine.state.setEmptyAnimation(track, mixDuration)
        val s = "===  " + host.getName() + ": tr" + track + ": \"" + host.trackAnimNames[track] + "\" > \"\" mix=" + mixDuration
        if (MpLogger.rd && (script.isDebug || host.isDebugMode)) debug(s)
        host.trackAnimNames[track] = ""
    }

    /** Queues [animationName] on [track] after the entries already there. */
    fun queue(track: Int, animationName: String, loop: Boolean = false): SpineTrackEntry? {
        return playAnimation(track, AnimationOptions(animationName, loop, queued = true))
    }

    /** The names of the clips on the actor's tracks, by track. */
    fun trackNames(): Array<String> = host.trackAnimNames

    /** The entries on the actor's tracks, by track. */
    fun trackEntries(): Array<SpineTrackEntry?> = host.trackEntries
}
