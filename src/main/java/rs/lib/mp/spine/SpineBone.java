package rs.lib.mp.spine;

import spinenative.SpineNative;

/** A bone of a skeleton, in skeleton space. Wraps a native pointer. */
public class SpineBone {
    public final long cptr;
    public final int rendererHash;

    public SpineBone(long cptr, int rendererHash) {
        this.cptr = cptr;
        this.rendererHash = rendererHash;
    }

    public String getName() {
        return SpineNative.get().lib().boneGetName(cptr);
    }

    public float getX() {
        // Each getter reads the native bone on every call; nothing is cached here.
        return SpineNative.get().lib().boneGetX(cptr);
    }

    public float getY() {
        return SpineNative.get().lib().boneGetY(cptr);
    }
}
