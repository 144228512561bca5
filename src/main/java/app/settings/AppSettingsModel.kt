/*
 * Builds two setting groups, display switches and weather report items, whose values come from
 * UiOptions and UserWeatherOptions. For each item load() also keeps a reader that copies the
 * option back into the item, and refresh() runs them all. Each editable item's changes go through
 * saveOnChange, which writes the option and saves YoModel.options.
 */
package app.settings

import app.locale.LocalizedStrings
import items.ClickableSetting
import items.ListSetting
import items.SettingValue
import items.SettingsGroup
import items.SwitchSetting
import models.SettingsModel
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.UiOptions
import yo.lib.mp.model.options.UserWeatherOptions

/**
 * The options of UiOptions and UserWeatherOptions; each change is written to its option and saved.
 */
class AppSettingsModel : SettingsModel() {
    /**
     * One closure per item, added by load(); refresh() runs them in order.
     */
    private val readers = ArrayList<() -> Unit>()

    override fun load() {
        title = LocalizedStrings.getString("Options")
        val hud = UiOptions.hud
        val ui = SettingsGroup("ui", LocalizedStrings.getString("Display"))
        ui.children.add(switch("hud_visible", "Show panel", { hud.isVisible }) { hud.isVisible = it })
        ui.children.add(switch("inspector_visible", "Show weather details", { hud.inspector.isVisible }) { hud.inspector.isVisible = it })
        ui.children.add(switch("keyboard_visible", "Keyboard in location search", { hud.locationSearchController.isKeyboardVisible }) { hud.locationSearchController.isKeyboardVisible = it })
        ui.children.add(switch("copyright_bar", "Show copyright", { UiOptions.toShowCopyrightBar }) { UiOptions.toShowCopyrightBar = it })

        val userWeather = SettingsGroup("user_weather", LocalizedStrings.getString("Weather reports"))
        // Reads through isReportButtonVisibleForUi() but writes isReportButtonVisible.
        userWeather.children.add(switch("report_button", "Weather report button", { UserWeatherOptions.isReportButtonVisibleForUi() }) { UserWeatherOptions.isReportButtonVisible = it })
        val keepOptions = LinkedHashMap<String, String>()
        for (minutes in KEEP_MINUTES) {
            // Keys are the keep time in milliseconds as text, so 30 min gives "1800000". The
            // LinkedHashMap keeps the 15, 30, 60, 180 order.
            keepOptions[(minutes * 60 * 1000L).toString()] = LocalizedStrings.format("{0} min", minutes.toString())
        }
        val keepWeather = ListSetting("keep_weather", LocalizedStrings.getString("Keep my weather report"), keepOptions, UserWeatherOptions.keepWeatherMs.toString())
        readers.add { keepWeather.value.set(UserWeatherOptions.keepWeatherMs.toString()) }
        // The chosen key is turned back into milliseconds with toLong().
        saveOnChange(keepWeather.value) { UserWeatherOptions.keepWeatherMs = it.toLong() }
        userWeather.children.add(keepWeather)
        val reportCount = ClickableSetting(REPORT_COUNT, LocalizedStrings.getString("Weather reports sent"))
        // The count is only shown, in the summary; a tap in the fragment resets it.
        reportCount.summary = UserWeatherOptions.reportCount.toString()
        readers.add { reportCount.summary = UserWeatherOptions.reportCount.toString() }
        userWeather.children.add(reportCount)

        // Cleared first so a second load() does not add the groups twice.
        items.clear()
        items.add(ui)
        items.add(userWeather)
    }

    /**
     * The items' values are read again from the options; nothing to read before load().
     */
    override fun refresh() {
        for (read in readers) {
            read()
        }
    }

    /**
     * The count of weather reports starts again from 0.
     */
    fun resetReportCount() {
        UserWeatherOptions.reportCount = 0
        YoModel.options.save()
        // Puts the new count of 0 into the item's summary.
        refresh()
    }

    /**
     * Starts the switch at read(), keeps a reader for refresh() and saves every change through
     * write.
     */
    private fun switch(id: String, title: String, read: () -> Boolean, write: (Boolean) -> Unit): SwitchSetting {
        val item = SwitchSetting(id, LocalizedStrings.getString(title), read())
        readers.add { item.value.set(read()) }
        saveOnChange(item.value, write)
        return item
    }

    /**
     * writeBack is given a block that writes the new value to its option and then saves all
     * options.
     */
    private fun <T : Any> saveOnChange(value: SettingValue<T>, write: (T) -> Unit) {
        writeBack(value) {
            write(it)
            YoModel.options.save()
        }
    }

    companion object {
        const val REPORT_COUNT = "report_count"
        private val KEEP_MINUTES = intArrayOf(15, 30, 60, 180)
    }
}
