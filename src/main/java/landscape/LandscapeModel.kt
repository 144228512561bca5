package landscape

/** What a landscape shows now: the season. */
class LandscapeModel(val landscape: Any? = null) {
    class SeasonState(@JvmField var seasonId: String = "summer")

    val seasonState = SeasonState()

    /** The look the landscape's props are drawn in: the Spine skin name ("default" unless set). */
    class Settings(private var skinName: String = "default") {
        fun getSkinName(): String = skinName

        fun setSkinName(name: String) {
            skinName = name
        }
    }

    val settings = Settings()
}
