package rs.lib.mp.spine;

import spinenative.SpineNative;
import spinenative.SpineNativeLib;

/**
 * One animation playing (or queued) on a track of a Spine animation state. Wraps the native entry
 * pointer; a pointer of 0 is the null entry. Written in Java so that both the property form
 * (trackTime, timeScale, isComplete) and the getter/setter form work for callers.
 */
public class SpineTrackEntry {
    /** Event types, in the Spine runtime's order. */
    public static final int START = 0;
    /**
     * These must match the type codes the native listener passes.
     */
    public static final int INTERRUPT = 1;
    public static final int END = 2;
    public static final int COMPLETE = 3;
    public static final int DISPOSE = 4;
    public static final int EVENT = 5;

    /** Gets the entry's events: the type, and the event name for EVENT ("" otherwise). */
    public interface Listener {
        void onEvent(SpineAnimationState state, int type, SpineTrackEntry entry, String event);
    }

    public final long cptr;
    private final SpineAnimationState state;

    public SpineTrackEntry(long cptr, SpineAnimationState state) {
        this.cptr = cptr;
        this.state = state;
    }

    private static SpineNativeLib lib() {
        return SpineNative.get().lib();
    }

    public boolean isNull() {
        return cptr == 0L;
    }

    public SpineAnimationState getState() {
        return state;
    }

    public int getTrackIndex() {
        return lib().entryGetTrackIndex(cptr);
    }

    public String getAnimationName() {
        return lib().entryGetAnimationName(cptr);
    }

    public float getTrackTime() {
        return lib().entryGetTrackTime(cptr);
    }

    public void setTrackTime(float time) {
        lib().entrySetTrackTime(cptr, time);
    }

    /** The animation's duration in seconds. */
    public float getTrackDuration() {
        return lib().entryGetDuration(cptr);
    }

    public boolean getLoop() {
        return lib().entryGetLoop(cptr);
    }

    public void setLoop(boolean loop) {
        lib().entrySetLoop(cptr, loop);
    }

    public float getTimeScale() {
        return lib().entryGetTimeScale(cptr);
    }

    public void setTimeScale(float timeScale) {
        lib().entrySetTimeScale(cptr, timeScale);
    }

    public float getMixDuration() {
        return lib().entryGetMixDuration(cptr);
    }

    public void setMixDuration(float mixDuration) {
        lib().entrySetMixDuration(cptr, mixDuration);
    }

    public boolean isReverse() {
        return lib().entryGetReverse(cptr);
    }

    public void setReverse(boolean reverse) {
        lib().entrySetReverse(cptr, reverse);
    }

    public boolean isComplete() {
        return lib().entryIsComplete(cptr);
    }

    /** True while this entry is its track's current entry and has not completed. */
    public boolean isPlaying() {
        // isNull comes first, so the null entry makes no native call.
        return !isNull() && lib().entryIsCurrent(cptr) && !isComplete();
    }

    /**
     * Stops the entry where it stands: it stays on its track, posed at its time, which no longer
     * advances (a frozen tableau, or the milk bowl's clip set by setTrackTime).
     */
    public void stop() {
        // A null entry, or one no longer current on its track, is left untouched.
        if (isNull() || !lib().entryIsCurrent(cptr)) return;
        // Time scale 0 freezes the pose; setting it back resumes. The entry stays current, so
        // isPlaying stays true.
        setTimeScale(0f);
    }

    public void setListener(Listener listener) {
        // The lambda passes this wrapper and its state to the listener; setting a listener
        // replaces the previous one.
        lib().entrySetListener(cptr, (type, event) -> listener.onEvent(state, type, this, event));
    }

    public void removeListener() {
        lib().entrySetListener(cptr, null);
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers of the same pointer are equal, so new wrappers made per call still compare
        // equal.
        return o instanceof SpineTrackEntry && ((SpineTrackEntry) o).cptr == cptr;
    }

    @Override
    public int hashCode() {
        // Hashes only the pointer, matching equals; the state is not part of identity.
        return Long.hashCode(cptr);
    }

    @Override
    public String toString() {
        return "SpineTrackEntry, animation=" + getAnimationName() + ", track=" + getTrackIndex();
    }

    /** Calls [callback] when the entry completes (replaces the entry's listener). */
    public void runOnComplete(kotlin.jvm.functions.Function0<kotlin.Unit> callback) {
        setListener((state, type, entry, event) -> {
            // Other event types are ignored; the listener stays set, so the callback runs at every
            // completion.
            if (type == COMPLETE) callback.invoke();
        });
    }
}
