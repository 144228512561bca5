package app;

/**
 * The build's switches: a release build, at normal speed.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean IS_DEBUG_BUILD = DEBUG;
    public static final boolean isDebug = DEBUG;

    /**
     * How fast scripted time runs; 1 is real time.
     */
    public static final float timeSpeed = 1f;

    public static final BuildConfig instance = new BuildConfig();

    public float timeScale() {
        return timeSpeed;
    }
}
