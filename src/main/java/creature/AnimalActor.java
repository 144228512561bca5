package creature;

import action.Action;
import action.CallbackAction;
import animal.behavior.Animal;
import animal.behavior.Pose;
import arena.BaseArena;
import java.util.Collections;
import java.util.Map;
import kotlin.Pair;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import motion.SpeedConfig;
import movement.SpeedTransition;
import random.RandomSource;
import rs.core.event.EventLoop;
import rs.lib.mp.pixi.PointerEvent;
import rs.lib.mp.spine.SpineTrackEntry;
import spine.actor.AnimationOptions;
import spine.actor.SpineActor;
import util.Helpers;
import yo.lib.mp.model.landscape.LandscapeInfo;

/**
 * An animal drawn by a Spine skeleton: its asset and skin settings, its idle ("default") motion,
 * the speeds its walk and run clips move it at, and the hooks a concrete animal overrides.
 */
public abstract class AnimalActor extends Animal {
    /**
     * The clips the head track picks from while grazing: one eat clip, then one eat-up clip.
     */
    public static class EatScript {
        public String[] eatAnimations = new String[0];
        public String[] eatUpAnimations = new String[0];
    }

    private String assetName;
    private String assetFolder;
    private String[] skinNames;
    private String defaultSkin;
    private int flipState;
    private boolean trackedState;
    private float actorHeight;
    private SpeedConfig defaultState = new SpeedConfig();
    private SpeedConfig overrideState;
    private SpeedConfig runState = new SpeedConfig();
    /**
     * An empty map until setExtraData, so getSpeedTransition gives null for every pair.
     */
    private Map<Pair<String, String>, SpeedTransition> speedTransitions = Collections.emptyMap();
    private boolean shadowEnabled;
    public final EatScript eatScript = new EatScript();
    /** The end-clip suffix a walk ends with ("walk" gives "walk_end"). */
    public String endSuffix = "walk";

    public AnimalActor(BaseArena arena) {
        super(arena);
        // An animal walks at 100 world units a second, a script's own default speed; none of them sets its own.
        setWalkSpeed(100f);
        // Heard before the callbacks of load/loadAsync, which are added later.
        readyEvent.subscribe(actor -> {
            onLoaded();
            return Unit.INSTANCE;
        });
    }

    public String getAssetName() {
        return assetName;
    }

    @Override
    public void setAssetName(String name) {
        assetName = name;
        super.setAssetName(name);
        // The asset's name doubles as its atlas name.
        setAtlasName(name);
    }

    public String getAssetFolder() {
        return assetFolder;
    }

    @Override
    public void setAssetFolder(String folder) {
        assetFolder = folder;
        super.setAssetFolder(folder);
        setDirectory(folder);
    }

    public String[] getSkinNames() {
        return skinNames;
    }

    @Override
    public void setSkinNames(String[] names) {
        skinNames = names;
        super.setSkinNames(names);
        // The skin names double as the skeleton names.
        setSkeletonNames(names);
    }

    public String getDefaultSkin() {
        return defaultSkin;
    }

    public void setDefaultSkin(String skin) {
        defaultSkin = skin;
        setSkinName(skin);
    }

    public int getFlipState() {
        return flipState;
    }

    public void setFlipState(int flipState) {
        this.flipState = flipState;
    }

    public boolean getTrackedState() {
        return trackedState;
    }

    public void setTrackedState(boolean trackedState) {
        this.trackedState = trackedState;
    }

    public float getActorHeight() {
        return actorHeight;
    }

    public void setActorHeight(float actorHeight) {
        this.actorHeight = actorHeight;
    }

    /** Stopping a moving animal puts its body back on the idle animation. */
    public void setMoving(boolean moving) {
        // Only a loaded, moving animal with an idle clip changes; passing true does nothing here.
        if (!moving && isLoaded() && isMoving() && getIdleAnimation() != null) {
            // The idle clip loops on body track 0.
            playAnimation(0, new AnimationOptions(getIdleAnimation(), true, false));
        }
    }

    /** The motion the animal shows while it stands about. */
    public SpeedConfig getDefaultState() {
        return defaultState;
    }

    /** How the animal runs. */
    public SpeedConfig getRunState() {
        return runState;
    }

    public void setRunState(SpeedConfig runState) {
        this.runState = runState;
    }

    /** The transitions between motions, by (from, to) motion names. */
    public void setExtraData(Map<Pair<String, String>, SpeedTransition> transitions) {
        speedTransitions = transitions;
    }

    public SpeedTransition getSpeedTransition(String from, String to) {
        // kotlin.Pair compares by value, so a new Pair finds the stored entry; an unknown pair
        // gives null.
        return speedTransitions.get(new Pair<>(from, to));
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    /** Whether the animal takes up the activity [request] now; none by default. */
    public boolean canHandleActivity(String request) {
        return false;
    }

    /** A motion that replaces the default one while set (grazing), or null. */
    public SpeedConfig getOverrideState() {
        return overrideState;
    }

    public void setOverrideState(SpeedConfig state) {
        overrideState = state;
        // A named motion (the horse's graze/walk) is the body's clip while it lasts, and the tail's
        // clips and the head's eat and eat-up clips play now and then.
        if (state == null || state.getName() == null || !isLoaded()) return;
        playAnimation(0, new AnimationOptions(state.getName(), true, false));
        // Tail clips go on track 1 and head clips on track 2, both starting at once (delay 0).
        playNowAndThen(1, state, 0f, getAnimationNames());
        playNowAndThen(2, state, 0f, eatScript.eatAnimations, eatScript.eatUpAnimations);
    }

    /** Queues a clip of each of [clips] on [track] ([delay] s after its last entry began), again a pause after, while [state] lasts. */
    private void playNowAndThen(int track, SpeedConfig state, float delay, String[]... clips) {
        // A later setOverrideState, null included, ends the loop: the pending round sees another
        // state and stops.
        if (overrideState != state) return;
        SpineTrackEntry last = null;
        for (String[] names : clips) {
            // Only the first clip of a round waits the delay; the others follow straight after it.
            last = playAnimation(track, new AnimationOptions(Helpers.pickRandom(names), false, true, false, last == null ? delay : 0f, Float.NaN, 1f, false, false));
        }
        // A 1.5 s clip gives a next delay of 3.5 to 9.5 s, a pause of 2 to 8 s after it ends.
        float next = last.getTrackDuration() + 2f + 6f * RandomSource.getInstance().nextFloat();
        last.runOnComplete(() -> {
            playNowAndThen(track, state, next, clips);
            return Unit.INSTANCE;
        });
    }

    /** Its size on the screen compared with the skeleton's. */
    public float getProjectedScale() {
        return getScale();
    }

    public float getEffectiveScale() {
        return getScale();
    }

    /** Tail and other track clips the animal plays over its body. */
    public String[] getAnimationNames() {
        return new String[0];
    }

    public Set<String> getSupportedActivities() {
        return Collections.emptySet();
    }

    /** Speed the clip [name] moves the animal at, [f] of the way through it. */
    public float computeAnimationSpeed(String name, float f) {
        // Names match by prefix: "run_fast" moves at run speed, "walk_end" at walk speed, and any
        // other clip stands still.
        return name.startsWith("run") ? getRunSpeed() : name.startsWith("walk") ? getWalkSpeed() : 0f;
    }

    /** How far the clip [name] carries the animal, in world units. */
    public float getAnimationWeight(String animName) {
        // Any clip whose name does not start with "run" is measured at walk speed.
        return computeAnimationLength(animName, animName.startsWith("run") ? getRunSpeed() : getWalkSpeed(), 1f);
    }

    /** The distance the clip covers at [speed] for [fraction] of its length. */
    public float computeAnimationLength(String animName, float speed, float fraction) {
        // Zero before the skeleton loads, or for a clip the skeleton lacks.
        if (!isLoaded() || !getSpineObject2().getState().hasAnimation(animName)) return 0f;
        // A 2 s walk clip at 100 units a second, with fraction 0.5, covers 100 units.
        return getSpineObject2().getState().getAnimationDuration(animName) * speed * fraction;
    }

    public float computeAnimationWeight(String animName, float speed, float fraction) {
        return computeAnimationLength(animName, speed, fraction);
    }

    /** Called once the skeleton is loaded. */
    protected void onLoaded() {
    }

    /** Called when the activity the animal was in is reset. */
    protected void onActivityReset() {
    }

    @Override
    public Action createPoseActivity(Pose pose) {
        // The pose is set when the action runs, not when it is made.
        return new CallbackAction(a -> {
            setPose(pose);
            return Unit.INSTANCE;
        });
    }

    /** The info of the landscape the animal lives in (its saved attributes), if it has one. */
    public LandscapeInfo getLandscapeInfo() {
        return getLandscape().getLandscapeInfo();
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        LandscapeInfo info = getLandscapeInfo();
        // With no info the hook is not called.
        if (info != null) onLandscapeAttached(info);
    }

    /** Called once the animal is on the stage, with its landscape's info, to read back what it saved there. */
    protected void onLandscapeAttached(LandscapeInfo info) {
    }

    /** Takes the animal out of its life: the script it runs is stopped. */
    public void deactivate() {
        disposeScript();
    }

    /** Back on its feet. */
    public void standUp() {
        setPose(Pose.STAND);
    }

    /** Stops grazing: the motion a graze script set is dropped; eating again is its script's. */
    public void setEating(boolean eating) {
        // Dropping the state also ends the tail and head clips of tracks 1 and 2 at their next
        // round.
        if (!eating) setOverrideState(null);
    }

    /** Faces the way its skeleton is drawn ([getFlipState]). */
    public void resetDirection() {
        // The flip state serves as the direction value.
        setDirection(getFlipState());
    }

    /** Runs [script] as the animal's activity now, in place of the one it ran. */
    public void addActivity(rs.lib.mp.gl.actor.ActorScript script) {
        runScript(script);
    }
}
