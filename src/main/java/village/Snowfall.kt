package village

import rs.core.event.DeltaEvent
import scene.LandscapeBase
import season.SeasonInfo

/** Falling snow: its layer is shown only while the landscape's season is the one set by setSeason(). */
class Snowfall : LandscapeBase("snowfall") {
    private var season: SeasonInfo.Season? = null

    /** The season it snows in. */
    fun setSeason(season: SeasonInfo.Season) {
        this.season = season
        // Before attach there is no context. doAfterAttach updates the visibility then.
        if (isAttached) updateVisibility()
    }

    private fun onContextChange(e: DeltaEvent) {
        updateVisibility()
    }

    private fun updateVisibility() {
        // The season's enum name, lowercased, must equal the model's seasonId.
        content.isVisible = season?.name?.lowercase() == context.model.seasonState.seasonId
    }

    override fun doAfterAttach() {
        context.onChange.add(::onContextChange)
        updateVisibility()
    }

    override fun doDetach() {
        // Undoes the add in doAfterAttach.
        context.onChange.remove(::onContextChange)
    }
}
