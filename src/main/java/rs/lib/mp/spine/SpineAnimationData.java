package rs.lib.mp.spine;

import spinenative.SpineNative;

/** Mix durations between a skeleton's animations. Wraps a native pointer. */
public class SpineAnimationData {
    public final int rendererHash;
    /**
     * 0 means no native object; isNull checks for it.
     */
    public long cptr = 0L;

    public SpineAnimationData(int rendererHash) {
        this.rendererHash = rendererHash;
    }

    public boolean isNull() {
        return cptr == 0L;
    }

    public void setDefaultMix(float mix) {
        SpineNative.get().lib().stateDataSetDefaultMix(cptr, mix);
    }

    public void setMix(String from, String to, float mix) {
        SpineNative.get().lib().stateDataSetMix(cptr, from, to, mix);
    }

    /** Adds an event named [name] to the animation, at [timeMs] milliseconds into it. */
    public void addEvent(String animationName, int timeMs, String name) {
        // The native side takes seconds: 1500 ms becomes 1.5.
        SpineNative.get().lib().stateDataAddEvent(cptr, animationName, timeMs / 1000f, name);
    }
}
