package critter

/** Day and night for the creatures, by the local clock: night is from 21:00 to 05:00. */
object Daylight {
    /**
     * Hours 21 to 23 and 0 to 4 count as night; the default is the current local hour.
     */
    fun isNight(hour: Int = java.time.LocalTime.now().hour): Boolean = hour >= 21 || hour < 5
}
