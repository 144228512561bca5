package landscape;

/**
 * What a landscape shows now: the season and the weather. Written in Java so that callers can use
 * both weather and getWeather().
 */
public class LandscapeModel {
    public static class SeasonState {
        public String seasonId;

        public SeasonState() {
            this("summer");
        }

        public SeasonState(String seasonId) {
            this.seasonId = seasonId;
        }
    }

    private final Object landscape;
    private final SeasonState seasonState = new SeasonState();
    private final LandscapeWeather weather = new LandscapeWeather();

    public LandscapeModel() {
        this(null);
    }

    public LandscapeModel(Object landscape) {
        this.landscape = landscape;
    }

    public Object getLandscape() {
        return landscape;
    }

    public SeasonState getSeasonState() {
        return seasonState;
    }

    public LandscapeWeather getWeather() {
        return weather;
    }
}
