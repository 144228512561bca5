package landscape

/** What a landscape shows now: the season. */
class LandscapeModel(val landscape: Any? = null) {
    class SeasonState(@JvmField var seasonId: String = "summer")

    val seasonState = SeasonState()
}
