package motion;

import spine.actor.FloatValue;

/**
 * How an actor moves in one state (walk, run, ...): the animation it plays, its speed (a value or
 * a range), the time scale of the animation, and how many steps a walk takes.
 */
public class SpeedConfig {
    private String animationName;
    private FloatValue speed;
    private FloatValue speedRange;
    private float speedMultiplier = 1f;
    private float timeScale = 1f;
    private int minSteps;
    private int maxSteps;
    private boolean enabled;

    public String getAnimationName() {
        return animationName;
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    public FloatValue getSpeed() {
        return speed;
    }

    public void setSpeed(FloatValue speed) {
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
