/*
 * Checks the shared LocalizedStrings state: loading texts at app start and through LocaleInitTask,
 * falling back to English, placeholder formatting, right-to-left flags, Russian plural forms and
 * reading a locale's raw resource through LocaleResourceTask. Tasks run on the Robolectric main
 * looper, which run idles until they finish. Because LocalizedStrings and the JVM default locale
 * outlive a single test, restore puts both back after each one.
 */
package app.locale

import android.os.Looper
import app.localtime.TimeUtils
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rs.core.task.Task
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleTest {
    /**
     * Captured when the test instance is created, before any test changes the default locale.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restore() {
        Locale.setDefault(defaultLocale)
        LocalizedStrings.setLocaleId("en-US")
    }

    /**
     * One start and one idle of the main looper must be enough to finish the task; a task still
     * waiting afterwards fails the assertion.
     */
    private fun run(task: Task): Task {
        task.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(task.isFinished)
        return task
    }

    /**
     * Parses JSON text that must be an object; jsonObject throws for any other kind of element.
     */
    private fun table(json: String) = Json.parseToJsonElement(json).jsonObject

    @Test
    @Config(qualifiers = "ru-rRU")
    fun appStartLoadsTheDeviceLocaleTexts() {
        // the app's start, as it runs when nothing has loaded the texts yet
        LocalizedStrings.localeTask = LocaleInitTask()
        RuntimeEnvironment.getApplication().onCreate()
        shadowOf(Looper.getMainLooper()).idle()
        // After start-up the task is cleared to null, and the device's ru-RU from the Config
        // qualifier becomes both locale ids.
        assertNull(LocalizedStrings.localeTask)
        assertEquals("ru-RU", LocalizedStrings.getLocaleId())
        assertEquals("ru-RU", LocalizedStrings.textLocaleId)
        assertEquals("Ошибка", LocalizedStrings.getString("Error"))
        assertEquals("5 марта", TimeUtils.formatWeekdayDate(TimeUtils.makeTime(2024, 3, 5)))
    }

    @Test
    fun initTaskFallsBackToEnglishForALocaleWithoutTexts() {
        // The id set here is not kept: the init task reads the JVM default, German, finds no texts
        // for it and settles on plain en, so dates take the English form.
        LocalizedStrings.setLocaleId("ru-RU")
        Locale.setDefault(Locale.GERMANY)
        run(LocaleInitTask())
        assertEquals("en", LocalizedStrings.getLocaleId())
        assertEquals("March 5", TimeUtils.formatWeekdayDate(TimeUtils.makeTime(2024, 3, 5)))
    }

    @Test
    fun getStringFallsBackToEnglishThenToTheKey() {
        // Traced: Other is found in ru-RU; Greeting is absent there and comes from en; Empty
        // exists in ru-RU but is empty, so en's Nothing wins; Missing is in neither table and
        // returns the key itself.
        LocalizedStrings.loadStrings("en", table("""{"Greeting": "Hello", "Empty": "Nothing"}"""))
        LocalizedStrings.loadStrings("ru-RU", table("""{"Other": "Другое", "Empty": ""}"""))
        LocalizedStrings.setLocaleId("ru-RU")
        assertEquals("Другое", LocalizedStrings.getString("Other"))
        assertEquals("Hello", LocalizedStrings.getString("Greeting"))
        assertEquals("Nothing", LocalizedStrings.getString("Empty"))
        assertEquals("Missing", LocalizedStrings.getString("Missing"))
    }

    @Test
    fun formatPutsArgumentsInTheirPlaces() {
        // The en table maps each key to itself, so format works with the key text as its pattern.
        LocalizedStrings.loadStrings("en", table("""{"{1} of {0}": "{1} of {0}", "{12} x": "{12} x"}"""))
        LocalizedStrings.setLocaleId("en")
        assertEquals("b of a", LocalizedStrings.format("{1} of {0}", "a", "b"))
        // a bad index leaves the placeholder out; several digits make one index
        assertEquals(" of a", LocalizedStrings.format("{1} of {0}", "a"))
        // Thirteen arguments, all empty except index 12, which is m, so only reading {12} as index
        // 12 yields m x.
        assertEquals("m x", LocalizedStrings.format("{12} x", *Array(13) { if (it == 12) "m" else "" }))
    }

    @Test
    fun arabicPersianAndHebrewTurnRightToLeftOn() {
        // Each pass makes two changes, into the right-to-left id and back to en-US, so three ids
        // give 6; the last setLocaleId to the id already set adds none.
        var changes = 0
        LocalizedStrings.localeChangeListener.add { changes++ }
        for (id in arrayOf("ar-EG", "fa-IR", "he-IL")) {
            LocalizedStrings.setLocaleId(id)
            assertTrue(id, LocalizedStrings.isRtl && LocalizedStrings.isRtlText)
            LocalizedStrings.setLocaleId("en-US")
            assertFalse(LocalizedStrings.isRtl || LocalizedStrings.isRtlText)
        }
        LocalizedStrings.setLocaleId("en-US")
        assertEquals(6, changes)
    }

    @Test
    fun russianDaysTakeTheirPluralForm() {
        Locale.setDefault(Locale("ru", "RU"))
        run(LocaleInitTask())
        // Numbers ending in 2 to 4 take дня, except 12 and 14, which, like 5, 11 and 25, take
        // дней.
        val forms = listOf(2, 3, 4, 5, 11, 12, 14, 22, 25).map { LocalizedStrings.formatDaysLeft(it) }
        assertEquals(
            listOf("Осталось 2 дня", "Осталось 3 дня", "Осталось 4 дня", "Осталось 5 дней", "Осталось 11 дней",
                "Осталось 12 дней", "Осталось 14 дней", "Осталось 22 дня", "Осталось 25 дней"),
            forms
        )
        assertTrue(LocalizedStrings.formatDaysToUnlock(23).endsWith("на 23 дня"))
    }

    @Test
    fun resourceTaskReadsTheRawResourceOfALocale() {
        val task = run(LocaleResourceTask("ru-RU", RawStringsProvider)) as LocaleResourceTask
        assertTrue(task.isSuccess)
        // toString of a JSON string primitive keeps its quotes, hence the trim.
        assertEquals("Ошибка", table(task.text!!)["Error"].toString().trim('"'))
    }

    @Test
    fun resourceTaskFailsWithoutProviderOrResource() {
        // de-DE has no raw resource, so the task ends with an error and no text; with a null
        // provider even en fails.
        val unknown = run(LocaleResourceTask("de-DE", RawStringsProvider))
        assertNotNull(unknown.error)
        assertNull((unknown as LocaleResourceTask).text)
        assertNotNull(run(LocaleResourceTask("en", null)).error)
    }
}
