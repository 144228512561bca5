/*
 * Holds x, y and z in one array that getData and values return without copying, so changes through
 * it show in the getters and toString.
 */
package math;

/** A 3D vector (x, y, z). */
public class Vector3 {
    public final float[] data;

    /**
     * Starts at the origin (0, 0, 0).
     */
    public Vector3() {
        this(0f, 0f, 0f);
    }

    public Vector3(float x, float y, float z) {
        data = new float[]{x, y, z};
    }

    public float[] getData() {
        return data;
    }

    public float[] values() {
        return data;
    }

    public float getX() {
        return data[0];
    }

    public float getY() {
        return data[1];
    }

    public float getZ() {
        return data[2];
    }

    @Override
    public String toString() {
        return "(" + data[0] + ", " + data[1] + ", " + data[2] + ")";
    }
}
