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
    private float speedMultiplier = 1f;
    private float timeScale = 1f;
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
}
