/*
 * Holds UI-related options as a tree of OptionsBase objects. UiOptions adds Hud with addChild, and
 * Hud adds Inspector, LocationSearchController and LandscapeOrganizer the same way. Each node
 * reads and writes only its own fields in doReadJson and doWriteJson. Setters call invalidate or
 * invalidateOnChange when a value changes. Hud visibility is kept in YoModel.settings instead of
 * JSON. Several writes pass the same default that the matching read falls back to.
 */
package yo.lib.mp.model.options

import features.FeatureFlags
import host.AppHost
import app.localtime.TimeUtils
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonHelper
import rs.lib.mp.pixi.IdleActivity
import yo.core.options.OptionsBase
import yo.lib.mp.model.YoModel

object UiOptions: OptionsBase("ui") {
    @JvmField
    val hud = Hud

    object Hud : OptionsBase("hud") {
        @JvmField
        val inspector = Inspector

        object Inspector : OptionsBase("inspector") {

            /**
             * Setters pass the old field value to invalidateOnChange before assigning, so it can
             * compare the old value against the new one.
             */
            var isPageChanged = false
                set(value) {
                    invalidateOnChange(field, value)
                    field = value
                }

            /**
             * Computed once when Inspector is first initialized, so it reads FeatureFlags and
             * AppHost.activity at that moment; doReadJson recomputes it when the key is absent.
             */
            var isVisible = isVisibleByDefault()
                set(value) {
                    invalidateOnChange(field, value)
                    field = value
                }

            private fun isTallPhone() : Boolean {
                if (!FeatureFlags.isPhoneDevice) return false
                // Scaled height of 271 compared to the screen height
                val phoneHeight = (271 * IdleActivity.getScale(AppHost.activity)).toInt()
                // Example: a scale of 2 gives 542, so with a screen height of 1300 the ratio is
                // about 0.42 and passes, while with 1100 it is about 0.49 and fails.
                return phoneHeight.toFloat() / FeatureFlags.screenHeight < 0.45f
            }

            private fun isVisibleByDefault(): Boolean {
                if (isTallPhone()) return true
                if (FeatureFlags.isTabletLayout) return true
                if (FeatureFlags.isLargeScreen) return true
                return false
            }


            override fun doReadJson(json: JsonObject?) {
                // A missing visible key falls back to the device-based default, not to false.
                isVisible = JsonHelper.getBoolean(json, "visible", isVisibleByDefault())
                isPageChanged = JsonHelper.getBoolean(json, "pageChanged", false)
            }

            override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
                JsonHelper.putBoolean(parent, "visible", isVisible)
                JsonHelper.putBooleanIfChanged(parent, "pageChanged", isPageChanged, false)
            }
        }

        const val VISIBLE = true

        /**
         * Reads and writes go to YoModel.settings under ui.hud.visible, not to this object's JSON,
         * and the setter invalidates even when the value is unchanged.
         */
        var isVisible: Boolean
            get() = YoModel.settings.getBoolean("ui.hud.visible", true)
            set(value) {
                YoModel.settings.setBoolean("ui.hud.visible", value)
                invalidate()
            }

        override fun doReadJson(json: JsonObject?) {
            // Only an explicit key overwrites the persistent setting; when the key is absent, the
            // value already in settings is kept.
            if (JsonHelper.hasKey(json, "visible")) {
                isVisible = JsonHelper.getBoolean(json, "visible", VISIBLE)
            }
        }

        override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
            // Nothing to write, HUD visibility is stored in persistent settings.
        }

        @JvmField
        val locationSearchController = LocationSearchController

        object LocationSearchController : OptionsBase("locationSearchController")  {

            const val KEYBOARD_VISIBLE = true

            var isKeyboardVisible = KEYBOARD_VISIBLE
                set(value) {
                    invalidateOnChange(field, value)
                    field = value
                }

            override fun doReadJson(json: JsonObject?) {
                isKeyboardVisible = JsonHelper.getBoolean(json, "keyboardVisible", KEYBOARD_VISIBLE)
            }

            override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
                JsonHelper.putBooleanIfChanged(parent, "keyboardVisible", isKeyboardVisible, KEYBOARD_VISIBLE)
            }
        }

        @JvmField
        val landscapeOrganizer = LandscapeOrganizer

        object LandscapeOrganizer : OptionsBase("landscapeOrganizer") {

            /**
             * City ID of the last geo location.
             */
            var lastGeoLocationCityId: String? = null
                set(value) {
                    invalidateOnChange(field, value)
                    field = value
                }

            override fun doReadJson(json: JsonObject?) {
                // The JSON key is lastGeoLocationId although the property is
                // lastGeoLocationCityId, and stored data depends on the key staying as written.
                lastGeoLocationCityId = JsonHelper.getString(json, "lastGeoLocationId")
            }

            override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
                JsonHelper.putString(parent, "lastGeoLocationId", lastGeoLocationCityId)
            }
        }

        init {
            addChild(inspector)
            addChild(locationSearchController)
            addChild(landscapeOrganizer)
        }
    }

    var lastGeoLandscapeBindingRequestTimestamp: Long = 0
        set(value) {
            // Equal values return early, so invalidate runs only on a real change.
            if (field == value) return
            field = value
            invalidate()
        }

    var toShowCopyrightBar: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    init {
        addChild(hud)
    }

    override fun doReadJson(json: JsonObject?) {
        // An absent key reads as true, not the false of the field initializer, and the write below
        // passes that same true as its default.
        toShowCopyrightBar = JsonHelper.getBoolean(json, "toShowCopyrightBar", true)
        val x = JsonHelper.getString(json, "lastGeoLandscapeBindingRequestTimestamp")
        // The timestamp is held as milliseconds in memory but stored as an ISO date-time string,
        // and TimeUtils converts it in both directions.
        lastGeoLandscapeBindingRequestTimestamp = TimeUtils.parseDateTimeToMillis(x)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonHelper.putBooleanIfChanged(parent, "toShowCopyrightBar", toShowCopyrightBar, true)
        JsonHelper.putString(parent, "lastGeoLandscapeBindingRequestTimestamp", TimeUtils.formatIsoDateTime(lastGeoLandscapeBindingRequestTimestamp))
    }

}
