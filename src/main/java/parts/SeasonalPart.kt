package parts

import rs.core.event.DeltaEvent
import scene.LandscapeBase

/** A part shown only while the landscape's season is one of [seasons] (ids). */
open class SeasonalPart(path: String?, vararg seasons: String) : LandscapeBase(path) {
    protected val seasons = seasons.toMutableSet()

    private val onContextChange: (DeltaEvent) -> Unit = { updateVisibility() }

    override fun doAfterAttach() {
        context.onChange.add(onContextChange)
        updateVisibility()
    }

    override fun doDetach() {
        context.onChange.remove(onContextChange)
    }

    fun updateVisibility() {
        getContent().isVisible = context.model.seasonState.seasonId in seasons
    }
}
