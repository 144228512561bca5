package yo.lib.mp.model.landscape;

/**
 * What changed in a LandscapeInfo since its last apply().
 */
public class LandscapeInfoDelta {
    /**
     * Flags that onChange listeners read. invalidateAll() sets all.
     */
    private boolean all;
    private boolean manifest;

    public boolean getAll() {
        return all;
    }

    public void setAll(boolean value) {
        all = value;
    }

    public boolean getManifest() {
        return manifest;
    }

    public void setManifest(boolean value) {
        manifest = value;
    }
}
