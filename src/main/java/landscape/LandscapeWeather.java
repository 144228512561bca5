package landscape;

import location.Weather;
import rs.core.event.Signal;

/**
 * The weather a landscape shows: the current observation; onChange fires when it is replaced.
 * Written in Java so that callers can use both isWarm and isWarm().
 */
public class LandscapeWeather {
    /** A precipitation kind as the weather server names it ("none", "rain", "snow" ...). */
    public static class Precipitation {
        private final String mode;

        public Precipitation(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }

        public boolean isRain() {
            // Null-safe: a null mode is neither rain nor snow.
            return "rain".equals(mode);
        }

        public boolean isSnow() {
            return "snow".equals(mode);
        }
    }

    /** A temperature in °C (NaN when unknown). */
    public static class Temperature {
        private final float value;

        public Temperature(float value) {
            this.value = value;
        }

        public float getValue() {
            return value;
        }
    }

    public static class Current {
        private final Precipitation precipitation;
        private final float temperature;
        private final String sky;

        public Current(Weather weather) {
            precipitation = new Precipitation(weather.getPrecipitation());
            // Copied as a float when built; later changes to the Weather are not seen.
            temperature = weather.getTemperature().value();
            sky = weather.getSky();
        }

        public Precipitation getPrecipitation() {
            return precipitation;
        }

        public float getTemperature() {
            return temperature;
        }

        public String getSky() {
            return sky;
        }
    }

    /**
     * Starts from Weather(null) until setWeather is called.
     */
    private Current current = new Current(new Weather(null));
    private final Signal onChange = new Signal();

    public Current getCurrent() {
        return current;
    }

    public Signal getOnChange() {
        return onChange;
    }

    public Temperature getTemperature() {
        // Gives a new wrapper on each call.
        return new Temperature(current.getTemperature());
    }

    /** 15 °C or more (an unknown temperature is not warm). */
    public boolean isWarm() {
        return current.getTemperature() >= 15f;
    }

    /** Rain or snow falls. */
    public boolean isWet() {
        // Any mode other than Weather.PRECIPITATION_NONE counts as wet, not only rain and snow.
        return !Weather.PRECIPITATION_NONE.equals(current.getPrecipitation().getMode());
    }

    /** Nothing falls and the sky is not overcast. */
    public boolean isFair() {
        // Only the sky "overcast" spoils fair weather; a null sky counts as fair.
        return !isWet() && !"overcast".equals(current.getSky());
    }

    public boolean isRaining() {
        return current.getPrecipitation().isRain();
    }

    public void setWeather(Weather weather) {
        // The Current is replaced as a whole and onChange fires on every call, even when the
        // weather is the same.
        current = new Current(weather);
        onChange.dispatch();
    }
}
