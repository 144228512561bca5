package rs.lib.mp.spine;

import spinenative.SpineNative;
import spinenative.SpineNativeLib;

/** The tracks of a skeleton's animations: sets, queues and empties them. Wraps a native pointer. */
public class SpineAnimationState {
    public final int rendererHash;
    /**
     * 0 means no native state; isNull checks for it.
     */
    public long cptr = 0L;

    public SpineAnimationState(int rendererHash) {
        this.rendererHash = rendererHash;
    }

    private static SpineNativeLib lib() {
        return SpineNative.get().lib();
    }

    public boolean isNull() {
        return cptr == 0L;
    }

    private SpineTrackEntry entry(long ptr) {
        // Wraps any pointer, 0 included, so the set and add methods always return an entry;
        // callers check isNull.
        return new SpineTrackEntry(ptr, this);
    }

    /** The track's current entry, or null when nothing plays on it. */
    public SpineTrackEntry getCurrent(int trackIndex) {
        long ptr = lib().stateGetCurrent(cptr, trackIndex);
        // Unlike the other methods, a 0 pointer becomes null here, not a null entry.
        return ptr == 0L ? null : entry(ptr);
    }

    public boolean hasAnimation(String name) {
        return lib().stateHasAnimation(cptr, name);
    }

    /** Seconds; 0 for a missing animation. */
    public float getAnimationDuration(String name) {
        return lib().stateGetAnimationDuration(cptr, name);
    }

    /** Plays the animation at once; a missing animation gives the null entry. */
    public SpineTrackEntry setAnimation(int trackIndex, String name, boolean loop) {
        return entry(lib().stateSetAnimation(cptr, trackIndex, name, loop));
    }

    /** Queues the animation after the track's last entry; a delay <= 0 counts from its end. */
    public SpineTrackEntry addAnimation(int trackIndex, String name, boolean loop, float delay) {
        return entry(lib().stateAddAnimation(cptr, trackIndex, name, loop, delay));
    }

    public SpineTrackEntry setEmptyAnimation(int trackIndex, float mixDuration) {
        // mixDuration and delay are in seconds, like the other Spine times here.
        return entry(lib().stateSetEmptyAnimation(cptr, trackIndex, mixDuration));
    }

    public SpineTrackEntry addEmptyAnimation(int trackIndex, float mixDuration, float delay) {
        return entry(lib().stateAddEmptyAnimation(cptr, trackIndex, mixDuration, delay));
    }

    public void clearTrack(int trackIndex) {
        lib().stateClearTrack(cptr, trackIndex);
    }

    public float getTimeScale() {
        return lib().stateGetTimeScale(cptr);
    }

    public void setTimeScale(float timeScale) {
        // Scales the whole state; each entry also has its own time scale.
        lib().stateSetTimeScale(cptr, timeScale);
    }
}
