/*
 * Keeps the list of landscape actions that fit the current season and culture. initialize records
 * both values, subscribes to context changes and builds the first list. Each later change to
 * either value rebuilds the list from the manifest's required actions and invalidates the UI, and
 * dispose removes the subscription. initialize must run before any change event, because the
 * lateinit fields are read there.
 */
package village

import context.Culture
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import landscape.LandscapeModel
import rs.core.event.DeltaEvent
import rs.core.event.Event
import yo.lib.mp.model.landscape.ui.LandscapeAction
import rs.core.MpLogger

class LandscapeActionFilter(private val landscape: VillageScene) {
        lateinit var currentSeasonId: String
        lateinit var currentCulture: Culture
        var actions: Array<LandscapeAction> = emptyArray()
            private set
        private val winterActions = arrayOf("sleigh", "skating", "ski", "snowman", "snowball")
        private val summerActions = arrayOf("sunbathe", "swim", "duck", "spade", "mushroom", "butterfly", "firefly", "bug", "dragonfly", "stork")

        val seasonModel: LandscapeModel.SeasonState
            get() = landscape.context.model.season

        /**
         * A relevant delta alone does not rebuild the list. The season id or culture has to differ
         * from the stored values.
         */
        private fun onContextChange(e: Event) {
            val delta: LandscapeContextDelta = (e as DeltaEvent).delta as LandscapeContextDelta
            if (delta.changed || delta.cultureChanged) {
                val s = this.seasonModel.seasonId
                val c = landscape.context.culture
                if (this.currentSeasonId != s || currentCulture != c) {
                    currentSeasonId = s
                    currentCulture = c
                    this.updateActions()
                }
            }
        }

        /**
         * Each action starts included, and any failing rule excludes it. For example, in spring
         * skating is dropped because it is a winter action, and scythe is dropped because it is
         * kept only in summer and autumn. In winter, swim is dropped.
         */
        private fun updateActions() {
            val requireActions = landscape.info.manifest.requireActions
            val list: MutableList<LandscapeAction> = ArrayList()
            for (action in requireActions) {
                var exclude = false
                val id = action.id
                if (winterActions.contains(id) && currentSeasonId != "winter") {
                    exclude = true
                }
                if (summerActions.contains(id) && currentSeasonId == "winter") {
                    exclude = true
                }
                if (id == "scythe") {
                    if (currentSeasonId != "summer" && currentSeasonId != "autumn") {
                        exclude = true
                    }
                }
                // When MpLogger.rd is true, the culture rules below are skipped and all four
                // culture-specific actions stay.
                if (!MpLogger.rd) {
                    // Under Culture.RUSSIA, baba_yaga and gorynych are kept and witch and dragon
                    // are dropped. Under any other culture it is the reverse.
                    if (id == "baba_yaga" && currentCulture != Culture.RUSSIA) {
                        exclude = true
                    }
                    if (id == "witch" && currentCulture == Culture.RUSSIA) {
                        exclude = true
                    }
                    if (id == "gorynych" && currentCulture != Culture.RUSSIA) {
                        exclude = true
                    }
                    if (id == "dragon" && currentCulture == Culture.RUSSIA) {
                        exclude = true
                    }
                }
                if (!exclude) {
                    list.add(action)
                }
            }
            // Order follows the manifest. The array is replaced, not changed in place.
            this.actions = list.toTypedArray()
            landscape.ui.invalidate()
        }

        fun dispose() {
            landscape.context.onChange.remove(::onContextChange)
        }

        fun initialize() {
            currentSeasonId = seasonModel.seasonId
            currentCulture = landscape.context.culture
            landscape.context.onChange.add(::onContextChange)
            this.updateActions()
        }
}
