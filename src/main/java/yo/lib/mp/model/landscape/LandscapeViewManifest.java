package yo.lib.mp.model.landscape;

import kotlinx.serialization.json.JsonObject;
import rs.core.json.JsonHelper;

/**
 * One view of a landscape's photo: its depth and parallax settings, when it has them.
 */
public class LandscapeViewManifest {
    private final LandscapeManifest manifest;
    private DepthInfo depthInfo;
    private JsonObject parallaxInfo;
    private boolean wasSkyAutoMasked;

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
        manifest.checkNotSealed();
        wasSkyAutoMasked = value;
    }

    void readJson(JsonObject json) {
        JsonObject depthJson = JsonHelper.getObject(json, "depthInfo");
        depthInfo = null;
        if (depthJson != null) {
            depthInfo = new DepthInfo();
            depthInfo.readJson(depthJson);
        }
        parallaxInfo = JsonHelper.getObject(json, "parallaxInfo");
        wasSkyAutoMasked = JsonHelper.getBoolean(json, "wasSkyAutoMasked", false);
    }
}
