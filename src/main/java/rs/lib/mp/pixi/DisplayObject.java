package rs.lib.mp.pixi;

import geom.Vector2;

/**
 * A node of the display list: position, scale, rotation, visibility, alpha and a colour transform
 * (multipliers r, g, b, a at 0..3, offsets at 4..7). Written in Java so that callers can use both
 * the property form (alpha, visible, name) and the getter/setter form (getAlpha(), setAlpha()).
 */
public class DisplayObject {
    private String name;
    DisplayObjectContainer parent;
    private boolean shown = true;
    private float x;
    private float y;
    private float scaleX = 1f;
    private float scaleY = 1f;
    /** Degrees, clockwise. */
    private float rotation;
    private float alpha = 1f;
    /**
     * The colour is kept as 0xRRGGBB. setColor also writes it into the colour transform's offsets.
     */
    private int color = 0xFFFFFF;
    private int zIndex;
    private boolean frameUpdateEnabled;
    private boolean disposed;
    private boolean onStage;
    private Stage stage;
    private PixiRenderer renderer;
    /**
     * Null until requested, so objects that never get a colour allocate no array.
     */
    protected float[] _colorTransform;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DisplayObjectContainer getParent() {
        return parent;
    }

    public boolean isVisible() {
        return shown;
    }

    /** The same as isVisible(), so that Kotlin callers can write both visible and isVisible. */
    public boolean getVisible() {
        return shown;
    }

    public void setVisible(boolean visible) {
        this.shown = visible;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /** The horizontal scale; setting it scales both axes. */
    public float getScale() {
        return scaleX;
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** 0xRRGGBB; it becomes the colour transform's offsets, which flat shapes are filled with. */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        float[] ct = requestColorTransform();
        // For 0xFF8000 the offsets are 1.0, about 0.502 and 0. The multipliers and the alpha
        // offset are left untouched.
        ct[4] = ((color >> 16) & 0xFF) / 255f;
        ct[5] = ((color >> 8) & 0xFF) / 255f;
        ct[6] = (color & 0xFF) / 255f;
        updateColorTransform();
    }

    /** This object's colour transform, created as the identity on first request. */
    public float[] requestColorTransform() {
        if (_colorTransform == null) {
            // The identity: every multiplier is 1 and every offset is 0.
            _colorTransform = new float[]{1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f};
        }
        return _colorTransform;
    }

    public float[] getColorTransform() {
        return _colorTransform;
    }

    public void setColorTransform(float[] colorTransform) {
        // The array is kept, not copied, so later writes into it change this object's transform.
        _colorTransform = colorTransform;
        updateColorTransform();
    }

    public void applyColorTransform() {
        updateColorTransform();
    }

    /** Called when the colour transform changes. */
    public void updateColorTransform() {
    }

    public boolean isFrameUpdateEnabled() {
        return frameUpdateEnabled;
    }

    public void setFrameUpdateEnabled(boolean enabled) {
        frameUpdateEnabled = enabled;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isOnStage() {
        return onStage;
    }

    public Stage getStage() {
        return stage;
    }

    public Stage requireStage() {
        if (stage == null) throw new IllegalStateException("Not on stage, name=" + name);
        return stage;
    }

    /** The renderer given to this object, else its stage's. */
    public PixiRenderer getRenderer() {
        // A renderer set with setRenderer wins over the stage's renderer. Off stage and without
        // one, this throws.
        if (renderer != null) return renderer;
        if (stage != null) return stage.getRenderer();
        throw new IllegalStateException("No renderer, name=" + name);
    }

    public void setRenderer(PixiRenderer renderer) {
        this.renderer = renderer;
    }

    /** Disposes the object; it leaves its container first. */
    public void dispose() {
        // A second call returns at once.
        if (disposed) return;
        // Leaving the parent first means stageRemoved runs before doDispose.
        if (parent != null) parent.removeChild(this);
        doDispose();
        // The flag is set only after doDispose, so isDisposed is still false inside doDispose.
        disposed = true;
    }

    protected void doDispose() {
    }

    void stageAdded(Stage stage) {
        this.stage = stage;
        onStage = true;
        doStageAdded();
    }

    void stageRemoved() {
        // doStageRemoved runs while stage and onStage still hold, mirroring stageAdded.
        doStageRemoved();
        onStage = false;
        stage = null;
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    void frameUpdate() {
        // Disposed objects get no further frame updates.
        if (frameUpdateEnabled && !disposed) doFrameUpdate();
    }

    protected void doFrameUpdate() {
    }

    /** This object's transform in its parent: scale, then rotation, then translation. */
    public float[] getLocalMatrix() {
        double a = Math.toRadians(rotation);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        // Example: with rotation 90° and scale 2, the local point (1, 0) maps to (x, y + 2).
        return new float[]{c * scaleX, -s * scaleY, x, s * scaleX, c * scaleY, y, 0f, 0f, 1f};
    }

    /** Transform from this object's space to the stage (global) space. */
    public float[] getWorldMatrix() {
        float[] m = getLocalMatrix();
        // The parent's matrix goes on the left, so this object's transform applies before its
        // ancestors'. The chain is rebuilt on every call.
        return parent == null ? m : Matrices.multiply(parent.getWorldMatrix(), m);
    }

    public Vector2 localToGlobal(Vector2 p) {
        return Matrices.apply(getWorldMatrix(), p);
    }

    public Vector2 globalToLocal(Vector2 p) {
        // A matrix with a zero scale inverts to the identity, so the point comes back unchanged.
        return Matrices.apply(Matrices.invert(getWorldMatrix()), p);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", name=" + name;
    }

    /** The global point in this object's space, written into out (and returned). */
    public Vector2 globalToLocal(Vector2 p, Vector2 out) {
        // This still allocates a Vector2; out only receives a copy of the result.
        Vector2 local = globalToLocal(p);
        out.values[0] = local.values[0];
        out.values[1] = local.values[1];
        return out;
    }

    /** The parent; throws when the object is not in a container. */
    public DisplayObjectContainer requireParent() {
        if (parent == null) throw new IllegalStateException("No parent, name=" + getName());
        return parent;
    }
}
