package spine.actor;

import geom.Vector2;
import landscape.LandscapeView;
import landscape.Projector;
import rs.core.task.Task;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.spine.RsSpineManager;
import rs.lib.mp.spine.SpineAnimationState;
import rs.lib.mp.spine.SpineLoadTask;
import rs.lib.mp.spine.SpineObject;
import rs.lib.mp.spine.SpineTrackEntry;
import yo.lib.mp.gl.landscape.actor.LandscapeActor;

/**
 * A landscape actor shown by a Spine skeleton: its files (folder, atlas, skeletons), skin and idle
 * animation are set before createLoadTask(); once loaded, the skeleton is its content, faces the
 * actor's direction (skeletons face right) and plays on the actor's tracks.
 */
public class SpineActor extends LandscapeActor {
    /**
     * Tracks 0 to 7: trackEntries and trackAnimNames have one slot each, and a higher track throws
     * when its entry is stored.
     */
    public static final int TRACK_COUNT = 8;

    public enum InertiaMode { NO_INERTIA, INERTIA }

    private final RsSpineManager spineManager;
    private String directory = "";
    private String atlasName = "";
    private String[] skeletonNames = new String[0];
    private String skinName;
    private String idleAnimation;
    private SpineObject spineObject;
    private boolean started;
    private boolean hiddenFlag;
    private String speedName = "walk";
    private float walkSpeed;
    private float runSpeed;
    private float walkAnimationSpeed = 1f;
    private float animationSpeed = 1f;
    private boolean scriptActive;
    private boolean directionChanging;
    private boolean collisionFlag;
    private String enterAnimation;
    private String exitAnimation;
    private final java.util.HashMap<String, String> animationOverrides = new java.util.HashMap<>();

    /** The entries and animation names last played on each track. */
    public final SpineTrackEntry[] trackEntries = new SpineTrackEntry[TRACK_COUNT];
    public final String[] trackAnimNames = new String[TRACK_COUNT];

    public SpineActor(LandscapeView view, RsSpineManager spineManager) {
        super(view, null);
        this.spineManager = spineManager;
        setProjected(true);
        setZOrderUpdateEnabled(true);
    }

    public RsSpineManager getSpineManager() {
        return spineManager;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setAssetFolder(String folder) {
        setDirectory(folder);
    }

    public String getAtlasName() {
        return atlasName;
    }

    public void setAtlasName(String atlasName) {
        this.atlasName = atlasName;
    }

    public void setAssetName(String name) {
        setAtlasName(name);
    }

    public String[] getSkeletonNames() {
        return skeletonNames;
    }

    public void setSkeletonNames(String[] names) {
        skeletonNames = names;
    }

    public void setSkinNames(String[] names) {
        setSkeletonNames(names);
    }

    public String getSkinName() {
        return skinName;
    }

    /** The skin shown; applied at once when loaded. */
    public void setSkinName(String skinName) {
        this.skinName = skinName;
        // Before loading the skin is only kept; setSpineObject applies it.
        if (isLoaded() && skinName != null) spineObject.getSkeleton().setSkin(skinName);
    }

    public String getIdleAnimation() {
        return idleAnimation;
    }

    public void setIdleAnimation(String name) {
        idleAnimation = name;
    }

    public void setDefaultAnimation(String name) {
        setIdleAnimation(name);
    }

    /** Loads the skeleton; when done it becomes this actor's content. */
    public Task createLoadTask() {
        // An actor loaded before it is shown takes its Spine manager's renderer.
        SpineLoadTask task = new SpineLoadTask(getStage() != null ? getRenderer() : spineManager.getRenderer(), spineManager, directory, atlasName, skeletonNames);
        task.onFinishSignal.add(e -> {
            SpineObject loaded = task.getSpineObject();
            // A failed load, or one finishing after disposal, leaves the actor without content.
            if (task.isSuccess() && loaded != null && !isDisposed()) setSpineObject(loaded);
            return kotlin.Unit.INSTANCE;
        });
        return task;
    }

    public void setSpineObject(SpineObject spineObject) {
        this.spineObject = spineObject;
        setContent(spineObject);
        spineObject.setPlaying(true);
        // Skin and facing are set before the idle animation and readyEvent, so listeners see the
        // skeleton as it will be shown.
        if (skinName != null) spineObject.getSkeleton().setSkin(skinName);
        updateFacing();
        // Idle plays looped on track 0 through playAnimation, so a missing idle animation plays
        // nothing.
        if (idleAnimation != null) playAnimation(0, new AnimationOptions(idleAnimation, true, false));
        // Fired last, once content, skin and idle are set; the callbacks given to load() run here.
        readyEvent.fire(this);
    }

    public SpineObject getSpineObject() {
        return spineObject;
    }

    public SpineObject getSpineObject2() {
        return spineObject;
    }

    public SpineObject getSpine() {
        return spineObject;
    }

    public boolean isLoaded() {
        return spineObject != null && spineObject.isLoaded();
    }

    public SpineAnimationState getAnimationState() {
        // Needs a skeleton set; spineObject is null before loading and after disposal.
        return spineObject.getState();
    }

    /**
     * Plays (or queues) the animation on the track; a missing animation plays nothing and gives
     * null.
     */
    public SpineTrackEntry playAnimation(int track, AnimationOptions options) {
        SpineAnimationState state = spineObject.getState();
        // Checked before the state is touched, so a missing name leaves the track and its records
        // as they were.
        if (!state.hasAnimation(options.getName())) return null;
        SpineTrackEntry entry = options.isQueued()
            ? state.addAnimation(track, options.getName(), options.isLoop(), options.getDelay())
            : state.setAnimation(track, options.getName(), options.isLoop());
        // NaN keeps the state's default mix.
        if (!Float.isNaN(options.getMixDuration())) entry.setMixDuration(options.getMixDuration());
        entry.setTimeScale(options.getTimeScale());
        entry.setReverse(options.isReverse());
        // Queued entries are recorded too, so the slot holds the entry last added, which need not
        // be the one playing.
        trackEntries[track] = entry;
        trackAnimNames[track] = options.getName();
        onAnimationStarted(track, options, entry);
        return entry;
    }

    /** Called after an animation was started on a track. */
    public void onAnimationStarted(int track, AnimationOptions options, SpineTrackEntry entry) {
    }

    public void resetAllTracks() {
        // Only forgets the records; animations already on the tracks keep playing.
        for (int i = 0; i < TRACK_COUNT; i++) {
            trackEntries[i] = null;
            trackAnimNames[i] = null;
        }
    }

    @Override
    public void setDirection(int direction) {
        super.setDirection(direction);
        // Facing follows every direction change; before loading, setSpineObject applies it.
        updateFacing();
    }

    private void updateFacing() {
        if (spineObject == null) return;
        float s = Math.abs(spineObject.getScaleX());
        // The sign flips and the size stays: scaleX 0.5 becomes -0.5 when facing left (1).
        spineObject.setScaleX(getDirection() == 1 ? -s : s);
    }

    /** The skeleton's bounds in the actor's space. */
    public Rectangle getBounds() {
        // Once setWidth has run, these stored bounds are given instead of the skeleton's.
        if (layoutBounds != null) return layoutBounds;
        return getBoundsForLayout();
    }

    /** The bounds the actor is laid out by: its skeleton's own, scaled, empty until it is loaded. */
    public Rectangle getBoundsForLayout() {
        if (!isLoaded()) return new Rectangle();
        Rectangle r = spineObject.getBounds(0);
        // Scaled by the actor's scale: a skeleton 100 wide at scale 0.5 gives 50.
        r.scale(getScale());
        return r;
    }

    public float getWidth() {
        return getBounds().getWidth();
    }

    public Projector requireProjector() {
        return getProjector();
    }

    public LandscapeView getLandscapeView() {
        return getView();
    }

    /** The ground position (world x, world z). */
    public Vector2 getWorldPositionXZ() {
        return new Vector2(getWorldX(), getWorldZ());
    }

    public void setWorldPositionXZ(Vector2 p) {
        setWorldX(p.getValues()[0]);
        setWorldZ(p.getValues()[1]);
    }

    /** The direction as an index: 1 left, 2 right. */
    public int getDirectionIndex() {
        return getDirection();
    }

    /** The index of a leg (1 or 2) as seen from the side the actor faces. */
    public int getMirroredDirectionIndex(int index) {
        if (getDirection() != 1) return index;
        // Only a left-facing actor swaps 1 and 2; other values pass through.
        return index == 1 ? 2 : index == 2 ? 1 : index;
    }

    public float getScreenX() {
        return getX();
    }

    public float getScreenY() {
        return getY();
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void startActor() {
        start();
    }

    /** Spawned: placed in the world, on the stage and not disposed. */
    public boolean isSpawned() {
        return isOnStage() && !isDisposed();
    }

    /** Set while the actor's heading is changing; walks then lead with the leg already set. */
    public boolean isDirectionChanging() {
        return directionChanging;
    }

    public void setDirectionChanging(boolean value) {
        directionChanging = value;
    }

    /** With the flag, a walk's first step is its start animation (walks fit one step per cycle). */
    public boolean hasCollisionFlag() {
        return collisionFlag;
    }

    public void setCollisionFlag(boolean value) {
        collisionFlag = value;
    }

    /** Starts a new walked path: the trail of the old one is dropped. */
    public void resetPath() {
        if (getTrace() != null) getTrace().clear();
    }

    public boolean isHiddenFlag() {
        return hiddenFlag;
    }

    public void setHiddenFlag(boolean hidden) {
        hiddenFlag = hidden;
        // The flag and visibility change together; setVisible alone leaves the flag as it was.
        setVisible(!hidden);
    }

    public boolean isVisibleOnStage() {
        return isVisible() && isOnStage();
    }

    public String getSpeedName() {
        return speedName;
    }

    public void setSpeedName(String speedName) {
        this.speedName = speedName;
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }

    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    public float getRunSpeed() {
        return runSpeed;
    }

    public void setRunSpeed(float runSpeed) {
        this.runSpeed = runSpeed;
    }

    /** The animation name under the current speed: "walk" and "start_left" give "walk/start_left". */
    public String getFullAnimationName(String name) {
        return speedName + "/" + name;
    }

    public String fullAnimationName(String name) {
        return getFullAnimationName(name);
    }

    /** The name to play for [name]: its override if one is set, else the name itself. */
    public String resolveAnimationName(String name) {
        String override = animationOverrides.get(name);
        return override != null ? override : name;
    }

    public void setAnimationOverride(String name, String override) {
        // A null override removes the entry, so the name resolves to itself again.
        if (override == null) animationOverrides.remove(name);
        else animationOverrides.put(name, override);
    }

    /** Drops the overrides and the enter and exit animations. */
    public void restoreAnimations() {
        animationOverrides.clear();
        enterAnimation = null;
        exitAnimation = null;
    }

    public String getEnterAnimation() {
        return enterAnimation;
    }

    public void setEnterAnimation(String name) {
        enterAnimation = name;
    }

    public String getExitAnimation() {
        return exitAnimation;
    }

    public void setExitAnimation(String name) {
        exitAnimation = name;
    }

    public float getWalkAnimationSpeed() {
        return walkAnimationSpeed;
    }

    public void setWalkAnimationSpeed(float speed) {
        walkAnimationSpeed = speed;
    }

    public float getAnimationSpeed() {
        return animationSpeed;
    }

    /** The time scale of the whole skeleton's animations. */
    public void setAnimationSpeed(float speed) {
        animationSpeed = speed;
        // Applied only to a loaded skeleton.
        if (isLoaded()) spineObject.getState().setTimeScale(speed);
    }

    /** The script running now: the innermost sub-script of the actor's script. */
    public rs.lib.mp.gl.actor.ActorScript getCurrentScript() {
        rs.lib.mp.gl.actor.ActorScript s = getScript();
        while (s != null && s.getSubScript() != null) s = s.getSubScript();
        return s;
    }

    public boolean isScriptActive() {
        return scriptActive;
    }

    public void setScriptActive(boolean active) {
        scriptActive = active;
    }

    /** Idle: no script runs. */
    public boolean isIdle() {
        rs.lib.mp.gl.actor.ActorScript s = getScript();
        return s == null || !s.isRunning();
    }

    public boolean isTraced() {
        return getTrace() != null;
    }

    /** Cancels the running script and forgets it. */
    public void disposeScript() {
        rs.lib.mp.gl.actor.ActorScript s = getScript();
        // Only a running script is cancelled; runScript(null) forgets it either way.
        if (s != null && s.isRunning()) s.cancel();
        runScript(null);
    }

    /** The skeleton's bounds in its parent's space, relative to the actor's position (x + bounds.x is its left edge there). */
    public Rectangle getScreenBounds() {
        if (!isLoaded()) return new Rectangle();
        Rectangle r = spineObject.getBounds(0);
        // Both corners go through global space, so a flipped skeleton (facing left) can swap them;
        // min and abs keep the width and height positive.
        Vector2 a = requireParent().globalToLocal(localToGlobal(new Vector2(r.getX(), r.getY())));
        Vector2 b = requireParent().globalToLocal(localToGlobal(new Vector2(r.getX() + r.getWidth(), r.getY() + r.getHeight())));
        // Minus the actor's x and y, so the rectangle is relative to the actor's position in its
        // parent.
        return new Rectangle(Math.min(a.getX(), b.getX()) - getX(), Math.min(a.getY(), b.getY()) - getY(),
            Math.abs(b.getX() - a.getX()), Math.abs(b.getY() - a.getY()));
    }

    @Override
    public void reset() {
        resetAllTracks();
    }

    @Override
    protected void doDispose() {
        super.doDispose();
        if (spineObject != null) {
            removeChild(spineObject);
            spineObject.dispose();
            // Nulled, so isLoaded() is false after disposal; a load finishing later is dropped by
            // its isDisposed() check.
            spineObject = null;
        }
    }

    private Rectangle layoutBounds;

    /** Widens (or narrows) the actor's bounds to [width], as a horse with its cart; getBounds() then gives these bounds, which can be changed in place. */
    public void setWidth(float width) {
        // The first call copies the layout bounds (an empty rectangle before loading); only the
        // width changes: an 80-wide skeleton with setWidth(200) gives 200, with x, y and height
        // kept.
        if (layoutBounds == null) layoutBounds = getBoundsForLayout();
        layoutBounds.setWidth(width);
    }

    /** The actor's name, which must be set. */
    public String requireName() {
        // An unset name throws NullPointerException with this message.
        return java.util.Objects.requireNonNull(getName(), "actor name not set");
    }

    /** Fires with this actor when its skeleton is set (loaded). */
    public final rs.core.event.EventLoop<SpineActor> readyEvent = new rs.core.event.EventLoop<>();
    private Task loadTask;

    /**
     * Starts loading once; onLoaded runs when the skeleton is set, at once if it already is. Gives
     * the load task while it runs (so a caller can wait for it), else null.
     */
    public Task load(kotlin.jvm.functions.Function1<? super SpineActor, kotlin.Unit> onLoaded) {
        // Already loaded: the callback runs now and no task is given.
        if (isLoaded()) {
            if (onLoaded != null) onLoaded.invoke(this);
            return null;
        }
        // Added before the task check, so each caller during a running load is called once when
        // the skeleton is set.
        if (onLoaded != null) readyEvent.once(onLoaded);
        // A finished task is not started again: after a failed load this gives null and the
        // callback waits for a later setSpineObject.
        if (loadTask != null) return loadTask.isFinished() ? null : loadTask;
        loadTask = createLoadTask();
        loadTask.start();
        return loadTask;
    }

    public Task load() {
        return load(null);
    }

    public void loadAsync(kotlin.jvm.functions.Function1<? super SpineActor, kotlin.Unit> onLoaded) {
        load(onLoaded);
    }

    /** Plays the animation once on track 0 from the frame (30 fps), as a tableau or a start. */
    public void playAnimation(String name, int frame) {
        // 30 fps: frame 15 starts 0.5 s in. This skips the hasAnimation check and
        // onAnimationStarted.
        SpineTrackEntry entry = spineObject.setAnimation(0, name, false, false);
        entry.setTrackTime(frame / 30f);
        trackEntries[0] = entry;
        trackAnimNames[0] = name;
    }

    /** Plays the animation on track 0 in a loop. */
    public SpineTrackEntry playLooped(String name) {
        // Like playAnimation(name, frame), this skips the hasAnimation check and
        // onAnimationStarted.
        SpineTrackEntry entry = spineObject.setAnimation(0, name, true, false);
        trackEntries[0] = entry;
        trackAnimNames[0] = name;
        return entry;
    }

    /** Gets the actor ready for a scene: its script stops and it is started; actors add their own. */
    public void prepare() {
        // The old script is stopped first; startActor only sets the started flag.
        disposeScript();
        startActor();
    }

    /** The skeleton's bounds in the actor's space, empty until it is loaded. */
    public Rectangle getSkeletonBounds() {
        return getBoundsForLayout();
    }

    private boolean interactive;

    /** Taps on the actor while it is interactive; the arena hands them on through tap(). */
    public final rs.core.event.EventLoop<rs.lib.mp.pixi.PointerEvent> onTap = new rs.core.event.EventLoop<>();

    public void setInteractive(boolean value) {
        interactive = value;
    }

    public boolean isInteractive() {
        return interactive;
    }

    /** Gives the tap to onTap when the actor is interactive, shown and under the point; true when taken. */
    public boolean tap(rs.lib.mp.pixi.PointerEvent e) {
        // A hidden or detached actor takes no tap.
        if (!interactive || !isVisible() || getParent() == null) return false;
        Vector2 p = getParent().globalToLocal(new Vector2(e.getGlobalX(), e.getGlobalY()));
        // Screen bounds are relative to the actor's position, so the point is made relative too.
        if (!getScreenBounds().contains(p.getX() - getX(), p.getY() - getY())) return false;
        onTap.dispatch(e);
        return true;
    }

    /** Holds [child] on [parent], placed [dx], [dz] from it. */
    public static void attachToParent(SpineActor parent, SpineActor child, float dx, float dz) {
        // The parent link is set only when both are ArenaActors; the position is set either way.
        if (child instanceof arena.ArenaActor && parent instanceof arena.ArenaActor) {
            ((arena.ArenaActor) child).setParentActor((arena.ArenaActor) parent);
        }
        child.setWorldX(parent.getWorldX() + dx);
        child.setWorldZ(parent.getWorldZ() + dz);
    }

    /** Lets go of [child] if this actor holds it. */
    public void removeAttached(SpineActor child) {
        // Only a child held by this actor is let go; any other is left as it is.
        if (child instanceof arena.ArenaActor && ((arena.ArenaActor) child).getParentActor() == this) {
            ((arena.ArenaActor) child).detachFromParent();
        }
    }
}
