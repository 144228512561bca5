package motion;

import spine.actor.FloatValue;

/**
 * How an actor moves in one state (walk, run, ...): the animation it plays, its speed, the time scale of the animation, and how many steps a walk takes.
 */
public class SpeedConfig {
    private String name;
    private String animationName;
    private float speed;
    private FloatValue speedRange;
    /**
     * Multiplier and time scale start at 1, leaving speed and animation unchanged until set.
     */
    private float speedMultiplier = 1f;
    private float timeScale = 1f;
    /**
     * Both step counts start at 0.
     */
    private int minSteps;
    private int maxSteps;
    private boolean enabled;
    private boolean loop;
    private FloatValue startPoint;
    private FloatValue endPoint;

    /** The state's name (a gait: "run", "canter" ...). */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** Speeds at the start and at the end of the state's clip (a value or a range each). */
    public FloatValue getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(FloatValue startPoint) {
        this.startPoint = startPoint;
    }

    public FloatValue getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(FloatValue endPoint) {
        this.endPoint = endPoint;
    }

    public String getAnimationName() {
        return animationName;
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public FloatValue getSpeedRange() {
        return speedRange;
    }

    public void setSpeedRange(FloatValue speedRange) {
        this.speedRange = speedRange;
    }

    public float getSpeedMultiplier() {
        return speedMultiplier;
    }

    public void setSpeedMultiplier(float speedMultiplier) {
        this.speedMultiplier = speedMultiplier;
    }

    public float getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public int getMinSteps() {
        return minSteps;
    }

    public void setMinSteps(int minSteps) {
        this.minSteps = minSteps;
    }

    public int getMaxSteps() {
        return maxSteps;
    }

    public void setMaxSteps(int maxSteps) {
        this.maxSteps = maxSteps;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // The same settings under the names the actors' set-up code gives them.

    /** The animation of the state (= animationName). */
    public String getAnimation() {
        return animationName;
    }

    public void setAnimation(String animation) {
        animationName = animation;
    }

    /** The low end of the speed range. */
    public FloatValue getMinSpeed() {
        // A range of zero width at the low end, e.g. 2..5 gives 2..2; null while no range is set.
        return speedRange == null ? null : new FloatValue(speedRange.getMin(), speedRange.getMin());
    }

    /**
     * Only value's low end is used. It replaces the range's low end and keeps the high end: 2..5
     * set with 3..4 gives 3..5. With no range yet, both ends become value's low end.
     */
    public void setMinSpeed(FloatValue value) {
        float max = speedRange == null ? value.getMin() : speedRange.getMax();
        speedRange = new FloatValue(value.getMin(), max);
    }

    /** The high end of the speed range. */
    public FloatValue getMaxSpeed() {
        return speedRange == null ? null : new FloatValue(speedRange.getMax(), speedRange.getMax());
    }

    /**
     * The new high end is value's low end and the low end is kept: 2..5 set with 7..9 gives 2..7.
     * With no range yet, both ends become value's low end.
     */
    public void setMaxSpeed(FloatValue value) {
        float min = speedRange == null ? value.getMin() : speedRange.getMin();
        speedRange = new FloatValue(min, value.getMin());
    }

    /** The state's speed as a multiple of the walk (= speedMultiplier). */
    public float getBaseSpeed() {
        return speedMultiplier;
    }

    public void setBaseSpeed(float value) {
        speedMultiplier = value;
    }

    /** The walking speed (= speed). */
    public void setWalkSpeed(FloatValue value) {
        // Only the low end of value becomes the speed.
        speed = value.getMin();
    }

    /** The running speed range, from [from] to [to]. */
    public void setRunSpeedRange(FloatValue from, FloatValue to) {
        // The low ends of both values are used: from 1..2 and to 4..6 give 1..4.
        speedRange = new FloatValue(from.getMin(), to.getMin());
    }

    /** The fewest steps of a walk (= minSteps). */
    public int getFrames() {
        return minSteps;
    }

    public void setFrames(int value) {
        minSteps = value;
    }

    /** The most steps of a walk (= maxSteps). */
    public int getRepeat() {
        return maxSteps;
    }

    public void setRepeat(int value) {
        maxSteps = value;
    }

    public boolean getLoop() {
        return loop;
    }

    /** Whether the state applies even while the actor is busy (= enabled). */
    public boolean getIgnoreBusy() {
        return enabled;
    }

    public void setIgnoreBusy(boolean value) {
        enabled = value;
    }
}
