package landscape;

import scene.LandscapeBase;

/**
 * What a landscape shows now: the season and the weather. Written in Java so that callers can use
 * both weather and getWeather().
 */
public class LandscapeModel {
    /**
     * A new state starts at "summer"; the model changes the season by changing seasonId on its one
     * state object.
     */
    public static class SeasonState {
        public String seasonId;

        public SeasonState() {
            this("summer");
        }

        public SeasonState(String seasonId) {
            this.seasonId = seasonId;
        }
    }

    /** The look the landscape's props are drawn in: the Spine skin name ("default" unless set). */
    public static class Settings {
        private String skinName;

        public Settings() {
            this("default");
        }

        public Settings(String skinName) {
            this.skinName = skinName;
        }

        public String getSkinName() {
            return skinName;
        }

        public void setSkinName(String name) {
            skinName = name;
        }
    }

    private final Settings settings = new Settings();
    /**
     * Untyped; null when the no-argument constructor is used.
     */
    private final Object landscape;
    private final SeasonState seasonState = new SeasonState();
    private final LandscapeWeather weather = new LandscapeWeather();

    /** The root of the scene's layers; the scene that takes this model shows it. */
    public final LandscapeBase layers = new LandscapeBase("layers");
    /**
     * The scales start at 1 and the width at 0 until the scene sets them.
     */
    private float scale = 1f;
    private float width = 0f;
    private float pixelScale = 1f;
    private float minScale = 1f;
    private float maxScale = 1f;
    /**
     * Null until setCamera is called.
     */
    private Projector camera;

    public LandscapeModel() {
        this(null);
    }

    public LandscapeModel(Object landscape) {
        this.landscape = landscape;
    }

    public Object getLandscape() {
        return landscape;
    }

    public Settings getSettings() {
        return settings;
    }

    public SeasonState getSeasonState() {
        return seasonState;
    }

    public LandscapeWeather getWeather() {
        return weather;
    }

    /** The scale range the scene may be shown at. */
    public void setScaleRange(float minScale, float maxScale) {
        // Neither value is checked against the other, and setScale does not clamp to this range.
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /** Screen pixels per world unit of the scene's art. */
    public void setPixelScale(float pixelScale) {
        this.pixelScale = pixelScale;
    }

    /** The scene's scale factor: world offsets given at factor 1 are multiplied by it. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /** The scene's world width. */
    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    /** The camera the scene is seen through. */
    public void setCamera(Projector camera) {
        this.camera = camera;
    }

    public Projector getCamera() {
        return camera;
    }

    public float getPixelScale() {
        return pixelScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }


    /** The season shown (seasonState). */
    public SeasonState getSeason() {
        // Returns the same object as getSeasonState.
        return seasonState;
    }
}
