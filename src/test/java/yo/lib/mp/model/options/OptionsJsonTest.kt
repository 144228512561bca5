/*
 * Tests JSON reading and writing of UiOptions and UserWeatherOptions, both of which hold their
 * state at object level. Each test reads a JSON object, checks the properties it filled and
 * compares what writeJson produces with the expected JSON; written runs a writer on a new ordered
 * map and wraps it. The comparison shows which keys are left out: the HUD's visibility, and values
 * back at their defaults.
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.core.json.JsonHelper

@RunWith(RobolectricTestRunner::class)
class OptionsJsonTest {
    private fun written(write: (MutableMap<String, JsonElement>) -> Unit): JsonObject {
        val map = LinkedHashMap<String, JsonElement>()
        write(map)
        return JsonObject(map)
    }

    @Test
    fun uiOptionsReadAndWriteTheirJson() {
        // JSON keys differ from property names: "visible" feeds isVisible and "lastGeoLocationId"
        // feeds lastGeoLocationCityId.
        val json = JsonHelper.parseJsonObject(
            """{"ui":{"toShowCopyrightBar":false,"hud":{"visible":false,"inspector":{"visible":true,"pageChanged":true},""" +
                """"locationSearchController":{"keyboardVisible":false},"landscapeOrganizer":{"lastGeoLocationId":"c42"}}}}"""
        )
        UiOptions.readJson(JsonHelper.getObject(json, "ui"))
        assertFalse(UiOptions.toShowCopyrightBar)
        assertFalse(UiOptions.hud.isVisible)
        assertTrue(UiOptions.hud.inspector.isVisible)
        assertTrue(UiOptions.hud.inspector.isPageChanged)
        assertFalse(UiOptions.hud.locationSearchController.isKeyboardVisible)
        assertEquals("c42", UiOptions.hud.landscapeOrganizer.lastGeoLocationCityId)
        // Right after reading, the options are not marked invalid.
        assertFalse(UiOptions.isInvalid)

        // the HUD's own visibility lives in the settings, not in the JSON
        val expected = JsonHelper.parseJsonObject(
            """{"ui":{"toShowCopyrightBar":false,"hud":{"inspector":{"visible":true,"pageChanged":true},""" +
                """"locationSearchController":{"keyboardVisible":false},"landscapeOrganizer":{"lastGeoLocationId":"c42"}}}}"""
        )
        // The output is the input without hud.visible.
        assertEquals(expected, written { UiOptions.writeJson(it) })

        UiOptions.hud.locationSearchController.isKeyboardVisible = true
        // Changing a property marks the options invalid.
        assertTrue(UiOptions.isInvalid)
        // a value back at its default is left out
        val hud = JsonHelper.getObject(written { UiOptions.writeJson(it) }, "ui.hud")
        // With keyboardVisible back at its default, the whole locationSearchController object is
        // dropped from the hud rather than written empty.
        assertFalse(JsonHelper.hasKey(hud, "locationSearchController"))
    }

    @Test
    fun userWeatherOptionsShowTheReportButtonUntilTold() {
        // An empty object gives the defaults: the report button is visible and showReportButton is
        // not written, while keepWeatherMs of 900000, fifteen minutes, and reportCount 0 are
        // always written.
        UserWeatherOptions.readJson(JsonObject(emptyMap()))
        assertTrue(UserWeatherOptions.isReportButtonVisibleForUi())
        assertEquals(
            JsonHelper.parseJsonObject("""{"userWeather":{"keepWeatherMs":900000,"reportCount":0}}"""),
            written { UserWeatherOptions.writeJson(it) }
        )

        // showReportButton is written only when false, and reportCount keeps the value read.
        UserWeatherOptions.readJson(JsonHelper.parseJsonObject("""{"showReportButton":false,"reportCount":3}"""))
        assertFalse(UserWeatherOptions.isReportButtonVisibleForUi())
        assertEquals(
            JsonHelper.parseJsonObject("""{"userWeather":{"showReportButton":false,"keepWeatherMs":900000,"reportCount":3}}"""),
            written { UserWeatherOptions.writeJson(it) }
        )
    }
}
