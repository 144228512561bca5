package scene;

import java.util.ArrayList;
import java.util.List;

import landscape.Landscape;
import landscape.LandscapeContext;
import rs.core.task.Task;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.PixiRenderer;
import rs.lib.mp.pixi.Stage;
import arena.SoundLoops;
import landscape.LandscapeView;
import yo.lib.mp.model.landscape.LandscapeInfoDelta;

/**
 * A part of a landscape: its own display content (a container by default), placed in its parent's
 * container when attached, child parts attached after it, and hooks for its life. Its path names
 * the movie clip ("mc") of the parent's container it stands for, if any. Written in Java so that
 * callers can use both container and getContainer().
 */
public class LandscapeBase {
    /**
     * path is fixed while name starts as path and can change, so renaming does not change which
     * clip is looked up.
     */
    private final String path;
    private String name;
    private LandscapeBase parent;
    private final ArrayList<LandscapeBase> children = new ArrayList<>();
    private Landscape landscape;
    private DisplayObject content;
    private DisplayObject mc;
    private DisplayObjectContainer parentContainer;
    private boolean attached;
    private boolean disposed;
    private boolean initialized;
    private boolean started;
    private boolean autoUpdate;
    /**
     * Parts play from the start; setPlay passes changes down to the children.
     */
    private boolean play = true;

    public LandscapeBase() {
        this(null);
    }

    public LandscapeBase(String path) {
        this.path = path;
        this.name = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LandscapeBase getParent() {
        return parent;
    }

    public List<LandscapeBase> getChildren() {
        return children;
    }

    /** Adds a child part; it is attached at once when this part is. */
    public void addChild(LandscapeBase part) {
        part.parent = this;
        children.add(part);
        // A child added to an attached part is attached now, into this part's container; otherwise
        // this part's attachTo does it.
        if (attached) part.attachTo(landscape, getContainer());
    }

    public void addPart(LandscapeBase part) {
        addChild(part);
    }

    public void removeChild(LandscapeBase part) {
        // A part that is not a child here is left as it is.
        if (!children.remove(part)) return;
        // Detaching takes the child's content out of the display list but does not dispose it.
        part.detachFrom();
        part.parent = null;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public Landscape requireLandscape() {
        if (landscape == null) throw new IllegalStateException("Landscape not attached, part=" + name);
        return landscape;
    }

    public LandscapeContext getContext() {
        return requireLandscape().getContext();
    }

    public LandscapeContext getLandscapeContext() {
        return getContext();
    }

    public PixiRenderer getRenderer() {
        return getContext().getRenderer();
    }

    public DisplayObject getContent() {
        // Made on first use, at most once, and also before attaching.
        if (content == null) content = createContent();
        return content;
    }

    /** Where children are placed: the part's clip when it stands for one, else its content. */
    public DisplayObjectContainer getContainer() {
        if (mc instanceof DisplayObjectContainer) return (DisplayObjectContainer) mc;
        // If createContent returns something other than a container, this cast fails; such a part
        // needs a container clip.
        return (DisplayObjectContainer) getContent();
    }

    /** The display object named by this part's path in its parent's container, or null. */
    public DisplayObject getMc() {
        return mc;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        // The hooks fire only on a real change, the play hook before the pause hook.
        if (this.play == play) return;
        this.play = play;
        doPlayChange(play);
        doPauseChange(!play);
        // Children are walked over a copy in every pass here, so a hook may add or remove children
        // during the loop.
        for (LandscapeBase child : new ArrayList<>(children)) child.setPlay(play);
    }

    /** Whether onUpdate() runs every frame. */
    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    /** Places this part's content in the container and attaches it, then its children. */
    public void attachTo(Landscape landscape, DisplayObjectContainer parentContainer) {
        // A second attach does nothing; after detachFrom a reattach repeats every step except init
        // and start.
        if (attached) return;
        this.landscape = landscape;
        this.parentContainer = parentContainer;
        String clip = clipNameSet ? clipName : path;
        // A set clip name, even null, wins over the path; a clip not found leaves mc null.
        if (clip != null) mc = parentContainer.getChildByNameOrNull(clip);
        DisplayObject c = getContent();
        // Content that is the clip itself, or already placed in a container, is not added again.
        if (c != mc && c.getParent() == null) parentContainer.addChild(c);
        // doInit and createActor run once in the part's life, before attach, even across detach
        // and reattach.
        if (!initialized) {
            initialized = true;
            doInit();
            createActor();
        }
        // Set before attach() and the children, so an addChild inside them attaches the new child
        // at once.
        attached = true;
        attach();
        // Children go into this part's container, which is its clip when that is a container.
        for (LandscapeBase child : new ArrayList<>(children)) child.attachTo(landscape, getContainer());
        doAfterAttach();
        // doStart runs once, after the first full attach including the children.
        if (!started) {
            started = true;
            doStart();
        }
    }

    public void detachFrom() {
        if (!attached) return;
        // Children detach first, the last added first, the reverse of attaching.
        for (int i = children.size() - 1; i >= 0; i--) children.get(i).detachFrom();
        detach();
        doDetach();
        // Cleared after the hooks, so they still see the part as attached.
        attached = false;
        DisplayObject c = content;
        // Content that has since moved to another container is left where it is.
        if (c != null && parentContainer != null && c.getParent() == parentContainer) parentContainer.removeChild(c);
    }

    /** One frame: onUpdate() when auto update is on and the part plays, then the children's. */
    public void update() {
        if (!attached || disposed) return;
        if (autoUpdate && play) onUpdate();
        // The frame hook runs whenever the part plays, with auto update on or off.
        if (play) onUpdate(frameUpdate());
        if (autoUpdate && play && timer.isRunning()) onUpdate();
        // Children update even when this part does not play; each checks its own state.
        for (LandscapeBase child : new ArrayList<>(children)) child.update();
    }

    public void reset() {
        onReset();
        for (LandscapeBase child : new ArrayList<>(children)) child.reset();
    }

    public void appear() {
        doAppear();
        for (LandscapeBase child : new ArrayList<>(children)) child.appear();
    }

    public void disappear() {
        doDisappear();
        for (LandscapeBase child : new ArrayList<>(children)) child.disappear();
    }

    /** Passes a special event to the part and its children until one takes it. */
    public boolean specialEvent(String id) {
        // The part is asked before its children, depth first; the first to return true ends the
        // search.
        if (doSpecialEvent(id)) return true;
        for (LandscapeBase child : new ArrayList<>(children)) {
            if (child.specialEvent(id)) return true;
        }
        return false;
    }

    /** The landscape's info (its manifest, custom data ...) changed: the part and its children hear it. */
    public void landscapeInfoChange(LandscapeInfoDelta delta) {
        doLandscapeInfoChange(delta);
        for (LandscapeBase child : new ArrayList<>(children)) child.landscapeInfoChange(delta);
    }

    public void dispose() {
        if (disposed) return;
        // Detaches first, so the detach hooks run before the dispose hooks.
        detachFrom();
        // Disposed children stay in the children list.
        for (LandscapeBase child : new ArrayList<>(children)) child.dispose();
        disposeActor();
        doDispose();
        // Content that is the clip belongs to the parent's container and is not disposed here.
        if (content != null && content != mc) content.dispose();
        // Set last, so the dispose hooks still see the part as not disposed.
        disposed = true;
    }

    /** The task that loads this part's assets, or null. */
    public Task createTask() {
        return null;
    }

    public Task createLoadTask() {
        // Overriding createTask changes this too.
        return createTask();
    }

    protected DisplayObject createContent() {
        DisplayObjectContainer c = new DisplayObjectContainer();
        c.setName(name);
        return c;
    }

    protected void doInit() {
    }

    protected void createActor() {
    }

    protected void attach() {
    }

    protected void detach() {
    }

    protected void doAfterAttach() {
    }

    protected void doDetach() {
    }

    protected void doStart() {
    }

    protected void onUpdate() {
    }

    protected void onReset() {
    }

    protected void disposeActor() {
    }

    protected void doDispose() {
    }

    protected void doAppear() {
    }

    protected void doDisappear() {
    }

    protected void doPlayChange(boolean play) {
    }

    protected void doPauseChange(boolean paused) {
    }

    protected void doLandscapeInfoChange(LandscapeInfoDelta delta) {
    }

    protected boolean doSpecialEvent(String id) {
        return false;
    }

    /**
     * NaN equals nothing, so the first frame reports the clip as both moved and turned.
     */
    private float lastX = Float.NaN, lastY = Float.NaN, lastRotation = Float.NaN;

    /** Whether the movie clip moved or turned since the last frame (both at the first frame). */
    private frame.FrameUpdate frameUpdate() {
        DisplayObject m = mc != null ? mc : content;
        // Reads the fields without creating content; with neither, nothing has changed.
        if (m == null) return new frame.FrameUpdate(false, false);
        boolean moved = m.getX() != lastX || m.getY() != lastY;
        boolean rotated = m.getRotation() != lastRotation;
        lastX = m.getX();
        lastY = m.getY();
        lastRotation = m.getRotation();
        return new frame.FrameUpdate(moved, rotated);
    }

    /** Every frame the part plays, with what changed in its movie clip. */
    protected void onUpdate(frame.FrameUpdate delta) {
    }

    private final Clock timer = new Clock();
    private SoundLoops soundLoops;

    /** The part's clock: while it is stopped or cancelled, the part's own frame updates stop. */
    public static class Clock {
        private boolean running = true;
        private boolean cancelled;

        public boolean isRunning() {
            // A cancelled clock stays stopped; setRunning(true) cannot restart it.
            return running && !cancelled;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        /** Stops the clock for good. */
        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    public Clock getTimer() {
        return timer;
    }

    /** The looping sounds of this part, played through the landscape's sound player. */
    public SoundLoops getSoundLoops() {
        // Made on first use; the part must be attached, as getContext needs the landscape.
        if (soundLoops == null) soundLoops = new SoundLoops(getContext().getSoundPlayer());
        return soundLoops;
    }

    public LandscapeView getLandscapeView() {
        return requireLandscape().getView();
    }

    public Stage getStage() {
        return getRenderer().getStage();
    }

    /**
     * NaN until set, so an unset size cannot pass for zero.
     */
    private float width = Float.NaN;
    private float distance = Float.NaN;

    /** The part's width in world units. */
    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    /** The part's distance (depth) in world units. */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }

    private String clipName;
    /**
     * The flag lets setClipName(null) mean no clip, apart from never set, where the path is used.
     */
    private boolean clipNameSet;

    /** Places the part's content at x. */
    public void setX(float x) {
        // Creates the content if needed, so a part can be placed before it is attached.
        getContent().setX(x);
    }

    /** Places the part's content at y. */
    public void setY(float y) {
        getContent().setY(y);
    }

    /** The clip of the parent's container the part stands for, instead of its path; null for none. */
    public void setClipName(String name) {
        clipName = name;
        clipNameSet = true;
    }

    /** Adds a child part (addChild). */
    public void addActor(LandscapeBase part) {
        addChild(part);
    }

    /** Sets the part up once its assets are ready; parts that wait for their load call it themselves. */
    protected void initialize() {
    }
}
