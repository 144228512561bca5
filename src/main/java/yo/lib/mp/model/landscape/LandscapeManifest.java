package yo.lib.mp.model.landscape;

import kotlinx.serialization.json.JsonElement;
import rs.core.json.JsonHelper;
import yo.lib.mp.model.landscape.ui.LandscapeAction;

/**
 * What a landscape is made of (landscape.ywlj): its name and its default view. Once sealed, it is
 * changed only inside modifySealed().
 */
public class LandscapeManifest {
    private String name;
    private boolean isSealed = false;
    /**
     * The default view checks this manifest's seal in its own setters.
     */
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
        // Throws through checkNotSealed() when the manifest is sealed.
        name = JsonHelper.getString(json, "name");
        defaultView.readJson(JsonHelper.getObject(json, "defaultView"));
        readActions(json);
    }

    /**
     * An unsealed copy, for changes to be installed with LandscapeInfo.setManifest().
     */
    public LandscapeManifest copy() {
        // The copy starts unsealed because isSealed defaults to false.
        LandscapeManifest copy = new LandscapeManifest();
        copy.name = name;
        copy.defaultView.copyFrom(defaultView);
        // The actions array is shared with the copy, not copied. setActions() on either one
        // replaces only its own field.
        copy.actions = actions;
        return copy;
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
        // A manifest that was unsealed before this call is also left sealed afterwards.
        isSealed = false;
        try {
            block.run();
        } finally {
            // In finally, so the manifest is sealed again even when block throws.
            isSealed = true;
        }
    }

    void checkNotSealed() {
        if (isSealed) {
            throw new IllegalStateException("Manifest is sealed");
        }
    }

    private LandscapeAction[] actions;

    /** The actions the landscape offers ("actions": [{"id": ...}]), or null when it names none. */
    public LandscapeAction[] getActions() {
        return actions;
    }

    public void setActions(LandscapeAction[] actions) {
        checkNotSealed();
        this.actions = actions;
    }

    /**
     * Throws when the manifest names no actions; use getActions() where null is expected.
     */
    public LandscapeAction[] getRequireActions() {
        if (actions == null) {
            throw new IllegalStateException("Manifest has no actions");
        }
        return actions;
    }

    private void readActions(JsonElement json) {
        kotlinx.serialization.json.JsonArray array = JsonHelper.getArray(json, "actions");
        if (array == null) {
            // A missing "actions" clears actions read earlier.
            actions = null;
            return;
        }
        java.util.ArrayList<LandscapeAction> list = new java.util.ArrayList<>();
        for (JsonElement e : array) {
            LandscapeAction action = LandscapeAction.fromJson(e);
            // Entries without an id are dropped, so the array can be shorter than the JSON array,
            // or empty.
            if (action != null) list.add(action);
        }
        actions = list.toArray(new LandscapeAction[0]);
    }

    /** The view for an orientation: 1, the landscape orientation, is the default view; others are not given. */
    public LandscapeViewManifest getOrientationInfo(int orientation) {
        return orientation == 1 ? defaultView : null;
    }
}
