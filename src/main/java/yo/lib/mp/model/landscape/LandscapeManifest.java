package yo.lib.mp.model.landscape;

import kotlinx.serialization.json.JsonElement;
import rs.core.json.JsonHelper;

/**
 * What a landscape is made of (landscape.ywlj): its name and its default view. Once sealed, it is
 * changed only inside modifySealed().
 */
public class LandscapeManifest {
    private String name;
    private boolean isSealed = false;
    private final LandscapeViewManifest defaultView = new LandscapeViewManifest(this);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        checkNotSealed();
        this.name = name;
    }

    public LandscapeViewManifest getDefaultView() {
        return defaultView;
    }

    public void readJson(JsonElement json) {
        checkNotSealed();
        name = JsonHelper.getString(json, "name");
        defaultView.readJson(JsonHelper.getObject(json, "defaultView"));
    }

    public boolean isSealed() {
        return isSealed;
    }

    public void seal() {
        isSealed = true;
    }

    /**
     * Runs [block] with the manifest open to changes, and seals it again.
     */
    public void modifySealed(Runnable block) {
        isSealed = false;
        try {
            block.run();
        } finally {
            isSealed = true;
        }
    }

    void checkNotSealed() {
        if (isSealed) {
            throw new IllegalStateException("Manifest is sealed");
        }
    }
}
