/*
 * Opens AppSettingsActivity under Robolectric and works its AppSettingsFragment through preference
 * keys. The cases cover titles and summaries, switches and a list that write to UiOptions and
 * UserWeatherOptions, saving that a fresh options load gives back, a reset item, and the toolbar's
 * back button. A locked SettingsActivity whose model task never finishes shows that no fragment or
 * preference screen is built without access. A last case checks that MainActivity's menu starts
 * the settings activity.
 */
package app.settings

import android.os.Bundle
import android.os.Looper
import android.widget.ImageButton
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreferenceCompat
import app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import rs.core.task.Task
import rs.core.thread.idleMainUntil
import ui.SettingsActivity
import yo.lib.mp.model.AsyncAccess
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.Options
import yo.lib.mp.model.options.UiOptions
import yo.lib.mp.model.options.UserWeatherOptions
import yo.ui.settings.CustomListPreference

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * setup takes the activity through create, start and resume, but the fragment may appear only
     * after queued main-thread work, so the helper waits for it and then idles once more to run
     * anything the fragment queued.
     */
    private fun open(): ActivityController<AppSettingsActivity> {
        val controller = Robolectric.buildActivity(AppSettingsActivity::class.java).setup()
        idleMainUntil { fragment(controller) != null }
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun fragment(controller: ActivityController<AppSettingsActivity>): AppSettingsFragment? {
        // Found by its container id; the nullable cast gives null until the fragment has been
        // added.
        return controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as AppSettingsFragment?
    }

    private fun <T : Preference> pref(controller: ActivityController<AppSettingsActivity>, key: String): T {
        // Fails with the key as the message when no preference has it; the fragment itself must
        // already exist.
        return checkNotNull(fragment(controller)!!.findPreference<T>(key)) { key }
    }

    @Test
    fun opensWithToolbarBackNavigationGroupsAndItems() {
        val controller = open()
        val activity = controller.get()
        assertEquals("Options", activity.title)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)!!
        // The home-as-up flag must be set in the action bar's display options.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)

        val ui = pref<PreferenceCategory>(controller, "ui")
        assertEquals("Display", ui.title)
        assertEquals(4, ui.preferenceCount)
        val hud = pref<SwitchPreferenceCompat>(controller, "hud_visible")
        assertEquals("Show panel", hud.title)
        // The switch mirrors the current option rather than a fixed value.
        assertEquals(UiOptions.hud.isVisible, hud.isChecked)
        assertTrue(hud.isEnabled)
        val keep = pref<CustomListPreference>(controller, "keep_weather")
        assertEquals("15 min", keep.summary)
        assertEquals(4, keep.entries.size)
        assertEquals("Weather reports", pref<PreferenceCategory>(controller, "user_weather").title)

        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun switchAndListChangesAreWrittenToTheirOptionsAndKept() {
        val controller = open()
        val copyright = pref<SwitchPreferenceCompat>(controller, "copyright_bar")
        val before = UiOptions.toShowCopyrightBar
        copyright.performClick()
        assertEquals(!before, UiOptions.toShowCopyrightBar)
        assertEquals(!before, copyright.isChecked)

        val keep = pref<CustomListPreference>(controller, "keep_weather")
        // what the list's dialog does with the chosen entry
        if (keep.callChangeListener("1800000")) keep.value = "1800000"
        assertEquals(1800000L, UserWeatherOptions.keepWeatherMs)
        assertEquals("30 min", keep.summary)

        // kept: the saved options give the new values back
        UiOptions.toShowCopyrightBar = before
        UserWeatherOptions.keepWeatherMs = 900000L
        val load = Options.createLoadTask()
        load.start()
        idleMainUntil { load.isFinished }
        assertEquals(!before, UiOptions.toShowCopyrightBar)
        assertEquals(1800000L, UserWeatherOptions.keepWeatherMs)
    }

    @Test
    fun changesAreStillWrittenAfterThePageWasPausedAndResumed() {
        val controller = open()
        // The switch is looked up after pause and resume, and clicking it must still reach
        // UiOptions.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        val inspector = pref<SwitchPreferenceCompat>(controller, "inspector_visible")
        val before = UiOptions.hud.inspector.isVisible
        inspector.performClick()
        assertEquals(!before, UiOptions.hud.inspector.isVisible)
    }

    @Test
    fun theReportButtonSwitchTurnsTheButtonOffFromItsDefault() {
        val controller = open()
        val button = pref<SwitchPreferenceCompat>(controller, "report_button")
        // Checked before any change, which is its default.
        assertTrue(button.isChecked)
        button.performClick()
        assertFalse(UserWeatherOptions.isReportButtonVisibleForUi())
        assertFalse(button.isChecked)
    }

    @Test
    fun theReportCountItemResetsTheCount() {
        // Set before opening, so the item's summary starts at 5; clicking resets both the count
        // and the summary to 0.
        UserWeatherOptions.reportCount = 5
        val controller = open()
        val count = pref<Preference>(controller, "report_count")
        assertEquals("5", count.summary)
        count.performClick()
        assertEquals(0L, UserWeatherOptions.reportCount)
        assertEquals("0", count.summary)
    }

    /** A settings activity whose model never loads. */
    class LockedSettingsActivity : SettingsActivity(AsyncAccess(object : Task() {}), R.id.fragment_container) {
        override fun onCreateToolbarContent(savedInstanceState: Bundle?) {
            setContentView(R.layout.settings_activity)
        }

        override fun createFragment(): Fragment = AppSettingsFragment()
    }

    @Test
    fun settingsAreRefusedWhileTheActivityDoesNotAllowAccess() {
        val activity = Robolectric.buildActivity(LockedSettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Without access the activity adds no fragment.
        assertFalse(activity.allowsSettingsAccess())
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.fragment_container))
        // a fragment restored before the model has loaded stays empty
        val fragment = AppSettingsFragment()
        // commitNow attaches the fragment at once, yet it builds no preference screen.
        activity.supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commitNow()
        assertNull(fragment.preferenceScreen)
    }

    @Test
    fun theLauncherOpensSettingsFromItsMenu() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clicking the menu item with id 1 must start AppSettingsActivity, as read from the next
        // started intent.
        shadowOf(activity).clickMenuItem(1)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AppSettingsActivity::class.java.name, started.component!!.className)
    }
}
