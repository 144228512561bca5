package app.mood

/** The exit clips that show grandpa's mood: happy, then sad. */
object MoodKeys {
    private val names = arrayOf("home_out/homeout_happy", "home_out/homeout_sad")

    /**
     * Returns the shared array itself, so a change by a caller changes it for every caller.
     */
    fun names(): Array<String> = names
}
