package yo.lib.mp.model.landscape;

import java.util.HashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonPrimitive;
import rs.core.event.EventLoop;

/**
 * A landscape known to the app: its manifest, what the server tells of it, where its files are and
 * its attributes. Changes are collected in a delta and handed to onChange listeners by apply().
 */
public class LandscapeInfo {
    private final String id;
    private LandscapeManifest manifest;
    private ServerLandscapeInfo serverInfo;
    private String localPath;
    private boolean isReloadPending = false;
    private final Map<String, JsonElement> attributes = new HashMap<>();
    private LandscapeInfoDelta delta;

    public final EventLoop<LandscapeInfoDelta> onChange = new EventLoop<>();

    public LandscapeInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public LandscapeManifest getManifest() {
        // Throws instead of returning null, so a missing manifest fails here and names the
        // landscape id.
        if (manifest == null) {
            throw new IllegalStateException("manifest is null, id=" + id);
        }
        return manifest;
    }

    public void setManifest(LandscapeManifest manifest) {
        this.manifest = manifest;
    }

    public ServerLandscapeInfo getServerInfo() {
        return serverInfo;
    }

    public void setServerInfo(ServerLandscapeInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isReloadPending() {
        return isReloadPending;
    }

    public void setReloadPending(boolean value) {
        isReloadPending = value;
    }

    public void setAttribute(String name, JsonElement value) {
        // Replaces any value already stored under name.
        attributes.put(name, value);
    }

    public JsonElement getJson(String name) {
        return attributes.get(name);
    }

    public boolean getBoolean(String name) {
        JsonElement value = attributes.get(name);
        // Only a JSON primitive whose content is exactly "true" counts. A missing attribute, "yes"
        // or any other value gives false.
        return value instanceof JsonPrimitive && "true".equals(((JsonPrimitive) value).getContent());
    }

    /**
     * The changes not yet applied; created on the first change.
     */
    public LandscapeInfoDelta requestDelta() {
        if (delta == null) {
            delta = new LandscapeInfoDelta();
        }
        return delta;
    }

    public void invalidateAll() {
        // Marks everything as changed; listeners see it only after apply().
        requestDelta().setAll(true);
    }

    /**
     * Hands the collected changes to the onChange listeners; does nothing when nothing changed.
     */
    public void apply() {
        // The delta is cleared before firing, so changes requested by a listener go into a fresh
        // delta and need another apply().
        LandscapeInfoDelta delta = this.delta;
        if (delta == null) {
            return;
        }
        this.delta = null;
        onChange.fire(delta);
    }

    @Override
    public String toString() {
        return "LandscapeInfo, id=" + id;
    }

    /** The time stored under name (ms since the epoch, GMT), or 0 when none is. */
    public long getTimestamp(String name) {
        JsonElement value = attributes.get(name);
        if (!(value instanceof JsonPrimitive)) return 0L;
        try {
            // Content that is not a whole number, e.g. "abc" or "1.5", gives 0 just like a missing
            // value.
            return Long.parseLong(((JsonPrimitive) value).getContent());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Stores the time now under name. */
    public void setGmtTimestamp(String name) {
        // Stored as a JSON primitive whose content getTimestamp() parses back.
        setAttribute(name, kotlinx.serialization.json.JsonElementKt.JsonPrimitive(app.AppContext.INSTANCE.now()));
    }

    public void resetTimestamp(String name) {
        attributes.remove(name);
    }

    /** The attributes as one JSON object (the landscape's custom data, e.g. "show_foreground"). */
    public kotlinx.serialization.json.JsonObject getCustomJson() {
        // A new map, so later setAttribute() calls do not change the returned object.
        return new kotlinx.serialization.json.JsonObject(new HashMap<>(attributes));
    }
}
