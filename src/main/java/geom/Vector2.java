package geom;

/**
 * A 2D vector (x, y) or a world position (x, z). Written in Java so that callers can use both the
 * property form (values, data, x) and the getter form (getValues(), getX()).
 */
public class Vector2 {
    /**
     * The array is final but its elements are not. Every array getter returns this same array, so
     * writing through one moves the vector.
     */
    public final float[] values;

    public Vector2() {
        this(0f, 0f);
    }

    /**
     * Both components set to f.
     */
    public Vector2(float f) {
        this(f, f);
    }

    public Vector2(float x, float y) {
        values = new float[]{x, y};
    }

    /**
     * Only the first two elements are read. A shorter array throws ArrayIndexOutOfBoundsException.
     */
    public Vector2(float[] v) {
        this(v[0], v[1]);
    }

    public Vector2(Vector2 v) {
        // Copies the two numbers, so the new vector does not share v's array.
        this(v.values[0], v.values[1]);
    }

    /**
     * getValues, getData, getCoords and toArray all return the live array, not a copy.
     */
    public float[] getValues() {
        return values;
    }

    public float[] getData() {
        return values;
    }

    public float[] getCoords() {
        return values;
    }

    public float[] toArray() {
        return values;
    }

    public float getX() {
        return values[0];
    }

    public void setX(float x) {
        values[0] = x;
    }

    public float getY() {
        return values[1];
    }

    public void setY(float y) {
        values[1] = y;
    }

    public Vector2 copy() {
        return new Vector2(this);
    }

    /**
     * plus, minus, times and their aliases return new vectors and leave this one unchanged.
     */
    public Vector2 plus(Vector2 v) {
        return new Vector2(values[0] + v.values[0], values[1] + v.values[1]);
    }

    public Vector2 minus(Vector2 v) {
        return new Vector2(values[0] - v.values[0], values[1] - v.values[1]);
    }

    public Vector2 sub(Vector2 v) {
        return minus(v);
    }

    public Vector2 subtract(Vector2 v) {
        return minus(v);
    }

    public Vector2 times(float f) {
        return new Vector2(values[0] * f, values[1] * f);
    }

    public Vector2 scale(float f) {
        return times(f);
    }

    /** In place, for {@code v *= f}. */
    public void timesAssign(float f) {
        // Changes this vector, unlike times.
        values[0] *= f;
        values[1] *= f;
    }

    public float length() {
        return (float) Math.sqrt(values[0] * values[0] + values[1] * values[1]);
    }

    public float distance(Vector2 v) {
        return minus(v).length();
    }

    /** Scales this vector to length 1 (a zero vector stays zero) and returns it. */
    public Vector2 normalize() {
        // A zero vector is left as it is, so there is no division by zero.
        float l = length();
        if (l != 0f) {
            values[0] /= l;
            values[1] /= l;
        }
        return this;
    }

    public Vector2 normalized() {
        // Copies first, so this vector is unchanged, unlike normalize().
        return copy().normalize();
    }

    /** Turned 90 degrees: (x, y) gives (y, -x). */
    public Vector2 perpendicular() {
        // For example, (1, 0) gives (0, -1), and (0, 1) gives (1, 0).
        return new Vector2(values[1], -values[0]);
    }

    /** Turned by the given angle in degrees. */
    public Vector2 rotate(float degrees) {
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        // The standard rotation by the angle. For example, rotate(90) of (1, 0) gives about (0,
        // 1), since float cos(90°) is not exactly 0.
        return new Vector2(values[0] * c - values[1] * s, values[0] * s + values[1] * c);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector2 && ((Vector2) o).values[0] == values[0] && ((Vector2) o).values[1] == values[1];
    }

    @Override
    public int hashCode() {
        // The hash follows the current components. A vector changed after being put in a hash set
        // or map is no longer found there.
        return 31 * Float.hashCode(values[0]) + Float.hashCode(values[1]);
    }

    @Override
    public String toString() {
        return "(" + values[0] + ", " + values[1] + ")";
    }

    /** A new vector moved by [v]: the same as plus. */
    public Vector2 offset(Vector2 v) {
        return plus(v);
    }

    /** The components (x, y), the same array as [values]. */
    public float[] values() {
        // The live array, not a copy.
        return values;
    }
}
