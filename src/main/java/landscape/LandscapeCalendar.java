package landscape;

import app.localtime.TimeUtils;

/**
 * The landscape's date as its parts see it: the season shown (from the model), whether the day is
 * a holiday, and the time (now unless a time is set). Written in Java so that callers can use both
 * getSeason() and season.
 */
public class LandscapeCalendar {
    private final LandscapeModel model;
    private boolean holiday;
    /**
     * Stays 0 until setTime is called; getTime falls back to the current time when
     * TimeUtils.isNaN(time) holds.
     */
    private long time;

    public LandscapeCalendar(LandscapeModel model) {
        this.model = model;
    }

    public String getSeason() {
        // Read from the model on every call, so a season change shows at once.
        return model.getSeasonState().seasonId;
    }

    public String getSeasonId() {
        return getSeason();
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    /** The time shown; 0 (no time set) means now. */
    public long getTime() {
        // Taken afresh on each call, so an unset time follows the clock.
        return TimeUtils.isNaN(time) ? TimeUtils.getCurrentTime() : time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
