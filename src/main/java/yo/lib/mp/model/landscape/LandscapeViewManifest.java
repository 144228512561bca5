/*
 * Holds the settings of one landscape view, read from the view's JSON object. readJson fills every
 * field, and copyFrom takes every field from another view. Each public setter first runs the
 * owning manifest's seal check.
 */
package yo.lib.mp.model.landscape;

import kotlinx.serialization.json.JsonObject;
import geom.Vector2;
import rs.core.json.JsonHelper;
import rs.lib.mp.pixi.Rectangle;

/**
 * One view of a landscape's photo: its depth and parallax settings, when it has them.
 */
public class LandscapeViewManifest {
    private final LandscapeManifest manifest;
    private DepthInfo depthInfo;
    private JsonObject parallaxInfo;
    private boolean wasSkyAutoMasked;

    /**
     * Only code in this package can create a view; the manifest passed in is the one whose seal
     * the setters check.
     */
    LandscapeViewManifest(LandscapeManifest manifest) {
        this.manifest = manifest;
    }

    public DepthInfo getDepthInfo() {
        return depthInfo;
    }

    public JsonObject getParallaxInfo() {
        return parallaxInfo;
    }

    public boolean getWasSkyAutoMasked() {
        return wasSkyAutoMasked;
    }

    public void setWasSkyAutoMasked(boolean value) {
        // Throws IllegalStateException while the owning manifest is sealed, so changes to a sealed
        // manifest go inside its modifySealed().
        manifest.checkNotSealed();
        wasSkyAutoMasked = value;
    }

    /** The photo's rotation in degrees (0, 90, 180 or 270) and the horizon's distance in photo pixels. */
    private int rotation;
    /**
     * NaN stands for no horizon given, so 0 remains a real level; isHorizonLevelSet() tests for
     * it.
     */
    private float horizonLevel = Float.NaN;

    public int getRotation() {
        return rotation;
    }

    public float getHorizonLevel() {
        return horizonLevel;
    }

    public boolean isHorizonLevelSet() {
        return !Float.isNaN(horizonLevel);
    }

    public void setHorizonLevel(float value) {
        manifest.checkNotSealed();
        horizonLevel = value;
    }

    /**
     * Assigns references, so the copy shares the original's DepthInfo, parallax object, pivot and
     * rectangle objects.
     */
    void copyFrom(LandscapeViewManifest other) {
        depthInfo = other.depthInfo;
        parallaxInfo = other.parallaxInfo;
        wasSkyAutoMasked = other.wasSkyAutoMasked;
        rotation = other.rotation;
        horizonLevel = other.horizonLevel;
        pivot = other.pivot;
        undisclosedSize = other.undisclosedSize;
    }

    void readJson(JsonObject json) {
        JsonObject depthJson = JsonHelper.getObject(json, "depthInfo");
        // Cleared first, so a view read again without "depthInfo" drops the depth info of an
        // earlier read.
        depthInfo = null;
        if (depthJson != null) {
            depthInfo = new DepthInfo();
            depthInfo.readJson(depthJson);
        }
        parallaxInfo = JsonHelper.getObject(json, "parallaxInfo");
        wasSkyAutoMasked = JsonHelper.getBoolean(json, "wasSkyAutoMasked", false);
        rotation = JsonHelper.getIntOrDefault(json, "rotation", 0);
        // With no "horizonLevel" key the level becomes NaN and isHorizonLevelSet() returns false.
        horizonLevel = JsonHelper.getFloatOrDefault(json, "horizonLevel", Float.NaN);
        JsonObject pivotJson = JsonHelper.getObject(json, "pivot");
        // A new Vector2 each read, so a view that took the old pivot through copyFrom keeps it
        // unchanged.
        pivot = new Vector2(JsonHelper.getFloatOrDefault(pivotJson, "x", 0f), JsonHelper.getFloatOrDefault(pivotJson, "y", 0f));
        JsonObject sizeJson = JsonHelper.getObject(json, "undisclosedSize");
        // The rectangle's origin is always (0, 0); only its width and height come from the JSON.
        undisclosedSize = new Rectangle(0f, 0f, JsonHelper.getFloatOrDefault(sizeJson, "width", 0f), JsonHelper.getFloatOrDefault(sizeJson, "height", 0f));
    }

    /** The photo point the view is centred on, and the size of the photo part shown ("undisclosed" by cropping). */
    private Vector2 pivot = new Vector2();
    private Rectangle undisclosedSize = new Rectangle();

    public Vector2 getPivot() {
        return pivot;
    }

    public Rectangle getUndisclosedSize() {
        return undisclosedSize;
    }
}
