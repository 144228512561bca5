package landscape;

import java.util.ArrayList;

import app.core.ContextProvider;
import app.localtime.TimeUtils;
import rs.core.json.JsonHelper;
import rs.lib.mp.pixi.DisplayObjectContainer;
import scene.LandscapeBase;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeManifest;
import yo.lib.mp.model.landscape.LandscapeInfoDelta;

/**
 * A landscape: parts (LandscapeBase) attached to a view, projected by the view's camera and
 * updated every frame while it plays. It keeps the time it was last left, so that its parts can
 * tell how long it was away when it appears again. Written in Java so that callers can use both
 * view and getView().
 */
public class Landscape {
    private final LandscapeView view;
    private final ArrayList<LandscapeBase> parts = new ArrayList<>();
    /**
     * The default world width until setWorldWidth is called.
     */
    private float worldWidth = 2000f;
    private long leaveTime = 0L;
    private LandscapeInfo info = emptyInfo();
    /**
     * Kept in a field so that setInfo can remove from the old info the very instance it added.
     */
    private final kotlin.jvm.functions.Function1<LandscapeInfoDelta, kotlin.Unit> infoListener = delta -> {
        landscapeInfoChange(delta);
        return kotlin.Unit.INSTANCE;
    };

    public Landscape(LandscapeView view) {
        this.view = view;
        view.setLandscape(this);
        // the village is built in: its manifest ships in the app's assets
        LandscapeManifest manifest = new LandscapeManifest();
        // The bytes are decoded as UTF-8; a missing or unreadable manifest fails construction with
        // IllegalStateException.
        try (java.io.InputStream in = ContextProvider.getContext().getAssets().open(village.VillageInfo.MANIFEST_PATH)) {
            manifest.readJson(JsonHelper.parseElement(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // This replaces the empty-actions manifest that emptyInfo gave the initial info.
        info.setManifest(manifest);
        info.onChange.add(infoListener);
        // driven by the renderer's frame ticker
        getContext().getRenderer().getTicker().getOnTick().add(o -> {
            update();
            return kotlin.Unit.INSTANCE;
        });
    }

    public LandscapeView getView() {
        return view;
    }

    public LandscapeContext getContext() {
        return view.getContext();
    }

    public Projector getProjector() {
        return view.getCamera();
    }

    public ArrayList<LandscapeBase> getParts() {
        return parts;
    }

    public float getWorldWidth() {
        return worldWidth;
    }

    public void setWorldWidth(float worldWidth) {
        this.worldWidth = worldWidth;
    }

    /**
     * Gives the same value as getWorldWidth.
     */
    public float worldWidth() {
        return worldWidth;
    }

    /** Attaches the part's content to the view. */
    public void addPart(LandscapeBase part) {
        parts.add(part);
        part.attachTo(this, view);
    }

    public void removePart(LandscapeBase part) {
        // A part not held is ignored, so it is never detached twice.
        if (!parts.remove(part)) return;
        part.detachFrom();
    }

    public void update() {
        // Iterates a copy so that a part may add or remove parts meanwhile without
        // ConcurrentModificationException; the other loops over parts do the same.
        for (LandscapeBase part : new ArrayList<>(parts)) part.update();
    }

    /** What the app knows of the landscape shown (manifest, attributes); the native village unless set. */
    public LandscapeInfo getInfo() {
        return info;
    }

    public LandscapeInfo getLandscapeInfo() {
        return info;
    }

    public void setInfo(LandscapeInfo info) {
        // The old info stops reaching the parts before the new one is listened to.
        this.info.onChange.remove(infoListener);
        this.info = info;
        info.onChange.add(infoListener);
    }

    /** The info changed: the parts hear it. */
    public void landscapeInfoChange(LandscapeInfoDelta delta) {
        for (LandscapeBase part : new ArrayList<>(parts)) part.landscapeInfoChange(delta);
    }

    /** When the landscape was last left (disappeared), or 0 while it was never left. */
    public long getLeaveTime() {
        return leaveTime;
    }

    /** The native village with no manifest read: it offers no actions. */
    private static LandscapeInfo emptyInfo() {
        LandscapeInfo info = new LandscapeInfo("village");
        yo.lib.mp.model.landscape.LandscapeManifest manifest = new yo.lib.mp.model.landscape.LandscapeManifest();
        manifest.setActions(new yo.lib.mp.model.landscape.ui.LandscapeAction[0]);
        info.setManifest(manifest);
        return info;
    }

    /** Restores a leave time the host kept (e.g. across a restart of the app). */
    public void setLeaveTime(long leaveTime) {
        this.leaveTime = leaveTime;
    }

    public float getVisibleWidth() {
        return view.getContentWidth();
    }

    public float getVisibleHeight() {
        return view.getContentHeight();
    }

    /** The display node the landscape is drawn in. */
    public DisplayObjectContainer requireParent() {
        return view;
    }

    /** The landscape shows again: its parts hear it (and can see how long it was away). */
    public void appear() {
        for (LandscapeBase part : new ArrayList<>(parts)) part.appear();
    }

    /** The landscape is left: the leave time is kept and the parts hear it. */
    public void disappear() {
        // The time is stamped before the parts hear disappear, so they can already read the new
        // leave time.
        leaveTime = TimeUtils.getCurrentTime();
        for (LandscapeBase part : new ArrayList<>(parts)) part.disappear();
    }

    public void dispose() {
        // Each part is detached from the view before it is disposed; the list is cleared only
        // after all are done.
        for (LandscapeBase part : new ArrayList<>(parts)) {
            part.detachFrom();
            part.dispose();
        }
        parts.clear();
    }

    private final house.Stage houseStage = new house.Stage();

    /** The tracks of the landscape's house scene. */
    public house.Stage getStage() {
        return houseStage;
    }

    /** Where grandma offers her knitting: the knit places she keeps. */
    public knit.KnitTarget getKnitTarget() {
        // The first VillageScene among the parts wins; with none, this throws
        // IllegalStateException.
        for (LandscapeBase part : parts) {
            if (part instanceof village.VillageScene) {
                return ((village.VillageScene) part).getVillageArena().grandma.getKnitTarget();
            }
        }
        throw new IllegalStateException("no village in this landscape");
    }
}
