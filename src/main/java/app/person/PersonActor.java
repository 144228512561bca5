package app.person;

import arena.ArenaScript;
import arena.BaseArena;
import creature.AnimalActor;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import kotlin.Pair;
import motion.SpeedConfig;
import geom.Vector2;
import rs.lib.mp.gl.actor.Actor2d;
import rs.lib.mp.gl.actor.ActorScript;
import rs.lib.mp.pixi.DisplayObject;
import spine.actor.SpineActor;
import rs.lib.mp.pixi.Rectangle;
import village.VillageArena;
import yo.lib.mp.model.landscape.LandscapeInfo;

/**
 * A person of the village (grandpa, grandma): a Spine actor that lives in the house, comes out of
 * its door through the task [createTask] gives, wears a skin chosen by [updateSkin], and runs one
 * script at a time.
 */
public class PersonActor extends AnimalActor {
    /** Whether the person is busy with something that no new task may interrupt. */
    public static class BusyFlag {
        /**
         * isBusy, get and getValue all read this one value.
         */
        private boolean value;

        public boolean isBusy() {
            return value;
        }

        public boolean get() {
            return value;
        }

        public boolean getValue() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
        }
    }

    /**
     * A flag, not an event; isBusy reads it.
     */
    public final BusyFlag busyEvent = new BusyFlag();

    /** Hears each step of the person's walk clip: 1 the left foot, 2 the right (clip events "step_left"/"step_right"). */
    public final rs.core.event.EventLoop<Integer> onStep = new rs.core.event.EventLoop<>();

    /**
     * Empty defaults, so these getters return no null before anything is set.
     */
    private Map<String, Integer> skinWeights = Collections.emptyMap();
    private String[] outfitNames = new String[0];
    private String[] attachmentNames = new String[0];
    /**
     * Null until a rain skin is set.
     */
    private String rainSkin;
    private String[] regionalSkins = new String[0];
    private String currentSkin;
    private String skinVariant;
    private float sideLength;
    private float stepHeight;
    private float defaultScale = 1f;
    private boolean indoor;

    public PersonActor(BaseArena arena) {
        super(arena);
    }

    public VillageArena getVillageArena() {
        return (VillageArena) getArena();
    }

    public VillageArena getVillage() {
        return getVillageArena();
    }

    /** The stored settings of the landscape the person lives in. */
    public LandscapeInfo getLandscapeInfo() {
        return getLandscape().getInfo();
    }

    public Map<String, Integer> getSkinWeights() {
        return skinWeights;
    }

    public void setSkinWeights(Map<String, Integer> weights) {
        skinWeights = weights;
    }

    public String[] getOutfitNames() {
        return outfitNames;
    }

    public void setOutfitNames(String[] names) {
        outfitNames = names;
    }

    public String[] getAttachmentNames() {
        return attachmentNames;
    }

    public void setAttachmentNames(String[] names) {
        attachmentNames = names;
    }

    public void setRainSkin(String skin) {
        rainSkin = skin;
    }

    public String getRainSkin() {
        return rainSkin;
    }

    public void setRegionalSkins(String[] skins) {
        regionalSkins = skins;
    }

    public String[] getRegionalSkins() {
        return regionalSkins;
    }

    public boolean isTrackedState() {
        return getTrackedState();
    }

    public float getSideLength() {
        return sideLength;
    }

    public void setSideLength(float value) {
        sideLength = value;
    }

    public float getStepHeight() {
        return stepHeight;
    }

    public void setStepHeight(float value) {
        stepHeight = value;
    }

    public float getDefaultScale() {
        return defaultScale;
    }

    public void setDefaultScale(float value) {
        defaultScale = value;
    }

    public boolean isIndoor() {
        return indoor;
    }

    public void setIndoor(boolean value) {
        indoor = value;
    }

    /** The skin a scene asked for (swim, winter ...), which [updateSkin] keeps; null lets it choose. */
    public String getCurrentSkin() {
        return currentSkin;
    }

    public void setCurrentSkin(String skin) {
        currentSkin = skin;
        // Only a loaded skeleton is reskinned now; before loading, onLoaded applies the skin.
        if (isLoaded()) updateSkin();
    }

    /** The skin [updateSkin] chose last. */
    public String getSkinVariant() {
        return skinVariant;
    }

    public void setSkinVariant(String skin) {
        skinVariant = skin;
        // Records the choice and puts the skin on at once.
        setSkinName(skin);
    }

    /** Chooses and puts on the skin; called once loaded and whenever [currentSkin] changes. */
    public void updateSkin() {
        onApplySkin();
    }

    /** Puts on the skin a scene asked for; a person that chooses its own skin overrides this. */
    protected void onApplySkin() {
        // With no skin asked for, the skin in place stays on.
        if (currentSkin != null) setSkinVariant(currentSkin);
    }

    /** Changes the skeleton to [name] (of the person's skeletons). */
    public void setSkeleton(String name) {
        getSpineObject().setSkeleton(name);
    }

    /** Sets up the loaded skeleton (events, speeds) before the first skin is chosen. */
    protected void onSetup() {
    }

    /** Called when the person is reset to start over. */
    protected void onReset() {
    }

    @Override
    protected void onLoaded() {
        // Order matters: the base load first, then setup of the skeleton, then the first skin on
        // the set-up skeleton.
        super.onLoaded();
        onSetup();
        updateSkin();
    }

    @Override
    public void reset() {
        // The base reset runs before the person's own reset.
        super.reset();
        onReset();
    }

    public void setDefaultState(SpeedConfig state) {
        // Copies each field into the existing default state instead of replacing it, so holders of
        // getDefaultState see the new values.
        SpeedConfig d = getDefaultState();
        d.setName(state.getName());
        d.setAnimationName(state.getAnimationName());
        d.setSpeed(state.getSpeed());
        d.setSpeedRange(state.getSpeedRange());
        d.setSpeedMultiplier(state.getSpeedMultiplier());
        d.setMinSteps(state.getMinSteps());
        d.setMaxSteps(state.getMaxSteps());
        d.setLoop(state.isLoop());
        d.setEnabled(state.isEnabled());
        // The walk speed follows the new default state's speed.
        setWalkSpeed(state.getSpeed());
    }

    @Override
    public void setRunState(SpeedConfig state) {
        super.setRunState(state);
        // Run speed is derived from the walk speed at this call, so setDefaultState must come
        // first. Walk 40 with multiplier 2.5 gives 100. A later walk speed change does not update
        // it.
        setRunSpeed(getWalkSpeed() * state.getSpeedMultiplier());
    }

    /** Height of the skeleton's head above its feet, as a share of the actor height. */
    public float getHeightFactor() {
        return 1f;
    }

    /** The world speed the person walks at now. */
    public float getMoveSpeed() {
        return getWalkSpeed();
    }

    public float getMinWalkSpeed() {
        return getWalkSpeed();
    }

    public float getCurrentWalkSpeed() {
        return getWalkSpeed();
    }

    public float getMaxWalkSpeed() {
        return getWalkSpeed();
    }

    /** Seconds the clip [animName] lasts at normal speed; 0 when the skeleton lacks it. */
    public float getAnimDuration(String animName) {
        // Checks isLoaded first, so the Spine object is never touched before loading.
        if (!isLoaded() || !getSpineObject().getState().hasAnimation(animName)) return 0f;
        return getSpineObject().getState().getAnimationDuration(animName);
    }

    /**
     * Seconds the clip [animName] lasts when the person moves at [moveSpeed] world units a second
     * while the clip itself carries it at [clipSpeed]: the clip is sped up by their ratio.
     */
    public float computeAnimDuration(String animName, float moveSpeed, float clipSpeed) {
        float duration = getAnimDuration(animName);
        // A speed of zero or below keeps the plain duration and avoids dividing by zero.
        if (moveSpeed <= 0f || clipSpeed <= 0f) return duration;
        // A 2 s clip with clipSpeed 50 at moveSpeed 100 lasts 1 s.
        return duration * clipSpeed / moveSpeed;
    }

    public Rectangle getHitRect() {
        // Null before loading, since there are no bounds to give yet.
        return isLoaded() ? getBounds() : null;
    }

    /** Whether a script now has the person doing something other than idling. */
    public boolean isActionRunning() {
        ActorScript script = getScript();
        // A running script whose actor is idle does not count.
        return script != null && script.isRunning() && !isIdle();
    }

    /** Whether it is dark (the sun more than 6 degrees below the horizon), so a scene at the door brings a candle. */
    public boolean isContextFlagSet() {
        // 6 degrees below the horizon is the end of civil twilight.
        return getLandscape().getContext().getLight().sunElevation() < -6f;
    }

    /** Loads the skeleton if needed, then runs [script] in place of the current one. */
    public void runScriptWhenReady(ArenaScript script) {
        // The callback runs once the skeleton is loaded. The old script is disposed before the new
        // one runs.
        loadAsync(a -> {
            disposeScript();
            runScript(script);
            // A Kotlin lambda called from Java has to return Unit.
            return kotlin.Unit.INSTANCE;
        });
    }

    @Override
    public Set<String> getSupportedActivities() {
        return Collections.emptySet();
    }

    /** The clip pair (person, door) the person comes out of the house with. */
    public Pair<String, String> getExitAnimation(int index) {
        return getExitAnimations(index);
    }

    protected Pair<String, String> getExitAnimations(int index) {
        return new Pair<>("home_out", "open_home_out");
    }

    private final java.util.List<Actor2d> props = new java.util.ArrayList<>();

    /**
     * Puts the prop actor named [name] (loaded by the scene into the arena) beside the person:
     * at the person's world position plus [offset] and [position], turned by [rotation] and with
     * [alpha], in [skin] when given. [layer], [count] and [spread] are kept for the prop sets
     * that have more than one piece; one actor stands for each name.
     */
    public void spawnProps(int layer, int count, String name, String skin, float rotation, float alpha,
                           Vector2 offset, Vector2 position, float spread) {
        // The prop is looked up by name on each call. A missing name, or a child that is no
        // Actor2d, leaves everything unchanged.
        DisplayObject child = getArena().getContainer().getChildByNameOrNull(name);
        if (!(child instanceof Actor2d)) return;
        Actor2d prop = (Actor2d) child;
        if (skin != null && prop instanceof SpineActor) ((SpineActor) prop).setSkinName(skin);
        // Values index 0 is x and 1 is y. A person at x 100 with offset 10 and position 5 puts the
        // prop at 115.
        prop.setWorldX(getWorldX() + offset.getValues()[0] + position.getValues()[0]);
        prop.setWorldY(getWorldY() + offset.getValues()[1] + position.getValues()[1]);
        // Same depth as the person.
        prop.setWorldZ(getWorldZ());
        prop.setRotation(rotation);
        prop.setAlpha(alpha);
        prop.setVisible(true);
        // Each actor is listed once, so removeProps and clearProps hide it once.
        if (!props.contains(prop)) props.add(prop);
    }

    public void spawnProps(int layer, int count, String name, String skin, float rotation, float alpha, Vector2 offset) {
        // No extra position and no spread.
        spawnProps(layer, count, name, skin, rotation, alpha, offset, new Vector2(0f), 0f);
    }

    /** Puts the prop [name] beside the person, as [spawnProps] does. */
    public void addObject(int layer, int count, String name, String skin, float rotation, float alpha, Vector2 offset) {
        spawnProps(layer, count, name, skin, rotation, alpha, offset);
    }

    /** Dresses the bucket prop in [skin]. */
    public void setBucketSkin(String skin) {
        DisplayObject child = getArena().getContainer().getChildByNameOrNull("bucket");
        // Does nothing when the arena has no Spine actor named "bucket".
        if (child instanceof SpineActor) ((SpineActor) child).setSkinName(skin);
    }

    /** Hides the props named [name]. */
    public void removeProps(String name) {
        // Removing through the iterator avoids a ConcurrentModificationException.
        for (java.util.Iterator<Actor2d> it = props.iterator(); it.hasNext(); ) {
            Actor2d prop = it.next();
            if (name.equals(prop.getName())) {
                prop.setVisible(false);
                it.remove();
            }
        }
    }

    /** Hides every prop. */
    public void clearProps() {
        // Props are hidden and forgotten here but stay in the arena's container.
        for (Actor2d prop : props) prop.setVisible(false);
        props.clear();
    }

    /** Puts the skeleton back in its setup pose. */
    public void resetPose() {
        if (isLoaded()) getSpineObject().getSkeleton().setToSetupPose();
    }

    /** The arena's sounds. */
    public sound.ArenaSounds getSoundLibrary() {
        return getArena().getSoundManager();
    }

    /** How far the person is from the viewer: the depth of the place it stands at. */
    public float getDistanceMeters() {
        return getWorldZ();
    }

    /** Plays [name] once on [track]; null when the skeleton has no such clip. */
    public rs.lib.mp.spine.SpineTrackEntry playAnimation(int track, String name) {
        return playAnimation(track, new spine.actor.AnimationOptions(name, false, false));
    }

    private scene.HomeTransition transition;

    /** The clips the person goes out of and into the house with in a scene; null for the usual ones. */
    public scene.HomeTransition getTransition() {
        return transition;
    }

    public void setTransition(scene.HomeTransition value) {
        transition = value;
        // A null transition clears both the exit and the enter clip.
        setExitAnimation(value == null ? null : value.getOut());
        setEnterAnimation(value == null ? null : value.getIn());
    }

    public SpeedConfig getRunStateValue() {
        return getRunState();
    }

    /** Whether the person is turning round. */
    public boolean isTurning() {
        return isDirectionChanging();
    }

    /** Stops the clip on track 0. */
    public void stopTrack() {
        if (!isLoaded()) return;
        // An empty animation with mix 0 stops track 0 at once. Clearing the name keeps the old
        // clip from being seen as playing.
        getSpineObject().getState().setEmptyAnimation(0, 0f);
        trackAnimNames[0] = "";
    }

    /** Faces the person the way [index] (1 left, 2 right). */
    public void setDirectionIndex(int index) {
        setDirection(index);
    }

    /** Raises the person [offset] above the ground it stands on. */
    public void setGroundOffset(float offset) {
        // Sets world Y outright; the offset is not added to the current Y.
        setWorldY(offset);
    }

    private final knit.KnitTarget knitTarget = new knit.KnitTarget();
    private String knitPlaceId;

    /** The yard's knitting places (grandma's bench). */
    public knit.KnitTarget getKnitTarget() {
        return knitTarget;
    }

    /** The id of the knitting place the person is at; null when none. */
    public String getKnitPlaceId() {
        return knitPlaceId;
    }

    private Object interaction;

    /** What the person takes part in (grandma's knitting, grandpa's trip to the well ...); null for nothing. */
    public void setInteraction(Object value) {
        interaction = value;
        // The knitting place follows the interaction; any other value, or null, clears it.
        knitPlaceId = value instanceof interaction.KnitInteraction ? ((interaction.KnitInteraction) value).getTargetId() : null;
    }

    public Object getInteraction() {
        return interaction;
    }


    /** Set while the person sleeps (in the house at night); a knock does not wake it. */
    public final BusyFlag sleeping = new BusyFlag();

    /** Whether the person is inside the house (not shown in the yard). */
    public boolean isInHouse() {
        // Being hidden is what counts as being inside the house.
        return !isVisible();
    }

    public boolean isBusy() {
        return busyEvent.getValue();
    }

    private Object scene;

    /** The two-person scene the person takes part in; null when none. */
    public Object getScene() {
        return scene;
    }

    public void setScene(Object value) {
        scene = value;
    }

    /** Takes off any clip playing on the person's tracks. */
    public void clearTracks() {
        resetAllTracks();
    }

    /** The person stops where it is: its clip on track 0 ends. */
    public void stop() {
        stopTrack();
    }

    /** Stops what the person does: the script is cancelled and forgotten. */
    public void stopScript() {
        disposeScript();
    }

    /** Takes the person off the stage: hidden, back inside the house, with no script running. */
    public void despawn() {
        // The script is disposed before hiding, so it cannot act on the hidden person.
        disposeScript();
        setVisible(false);
    }

    @Override
    public void onAnimationStarted(int track, spine.actor.AnimationOptions options, rs.lib.mp.spine.SpineTrackEntry entry) {
        super.onAnimationStarted(track, options, entry);
        rs.lib.mp.spine.SpineTrackEntry current = trackEntries[track];
        // Only the clip on track 0 reports steps.
        if (track != 0 || current == null) return;
        current.setListener((state, type, e, event) -> {
            if (type == rs.lib.mp.spine.SpineTrackEntry.EVENT && event != null && event.startsWith("step_")) {
                // Any "step_" event other than "step_left" counts as the right foot (2).
                onStep.dispatch(event.equals("step_left") ? 1 : 2);
            }
        });
    }

    /** The task that brings the person out of the house through the door. */
    public HomeActor.ActorTask createTask() {
        // Each call gives a new task, so tasks never share their timing state.
        return new HomeActor.ActorTask();
    }
}
