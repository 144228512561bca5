/*
 * Holds the current UI locale and the loaded string tables, and looks up and formats localized
 * text. loadStrings fills one table per locale id. getString tries the current locale's table,
 * then the "en" table, then returns the key itself. setLocaleId switches the locale, updates the
 * right-to-left flags and notifies listeners. The language checks read textLocaleId, a separate
 * field that LocaleInitTask sets when it finishes.
 */
package app.locale

import rs.core.event.Signal
import rs.core.severe
import rs.core.task.Task
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

// Localized strings manager
object LocalizedStrings {
    @JvmField
    var localeChangeListener = Signal()
    /**
     * Starts as a LocaleInitTask created on first use of this object; that task sets it back to
     * null after it finishes.
     */
    @JvmField
    var localeTask: Task? = LocaleInitTask()
    private var localeId = "en-US"
    /**
     * The is*Text, isBritishEnglish and isUsEnglish checks read this field, not the UI localeId.
     */
    @JvmStatic
    var textLocaleId = "en-US"
    private val stringTable = HashMap<String, Map<String, String>>()
    private var localeIds: Array<String> = arrayOf()
    @JvmField
    var isRtlText: Boolean = false
    @JvmField
    var isRtl: Boolean = false

    fun getCurrentLanguage(): String = LocalizedStrings.getLanguageCode(localeId)

    @JvmStatic
    fun setLocaleId(value: String) {
        // The early return means the directional refresh and the listeners run only when the id
        // really changes.
        if (localeId == value) return
        localeId = value
        val language = getLanguageCode(value)
        // Arabic, Persian and Hebrew turn both direction flags on, and any other language turns
        // them off.
        val rtl = language == "ar" || language == "fa" || language == "he"
        isRtlText = rtl
        isRtl = rtl
        DirectionalActors.refreshAll()
        localeChangeListener.dispatch()
    }

    @JvmStatic
    fun getLocaleId(): String = localeId

    fun getSelectedLocaleId(): String = localeId

    fun setLocaleIds(localeIds: Array<String>) {
        this.localeIds = localeIds
    }

    fun getLocaleIds(): Array<String> = localeIds

    @JvmStatic
    fun isBelarusianText(): Boolean = "be" == getLanguageCode(textLocaleId).lowercase()

    @JvmStatic
    fun isPostSovietText(): Boolean = "ru" == getLanguageCode(textLocaleId).lowercase()
            || "uk" == getLanguageCode(textLocaleId).lowercase()
            || "be" == getLanguageCode(textLocaleId).lowercase()
            || "uz" == getLanguageCode(textLocaleId).lowercase()
            || "hy" == getLanguageCode(textLocaleId).lowercase()
            || "ka" == getLanguageCode(textLocaleId).lowercase()
            || "kk" == getLanguageCode(textLocaleId).lowercase()
            || "az" == getLanguageCode(textLocaleId).lowercase()
            || "ky" == getLanguageCode(textLocaleId).lowercase()
            || "tg" == getLanguageCode(textLocaleId).lowercase()

    @JvmStatic
    fun isPostSovietNonUkrainian(): Boolean =
        isPostSovietText() && getLanguageCode(textLocaleId) != "uk"

    @JvmStatic
    fun isFinnishText(): Boolean = "fi" == getLanguageCode(textLocaleId).lowercase(Locale.ROOT)

    @JvmStatic
    fun isRussianText(): Boolean = "ru" == getLanguageCode(textLocaleId).lowercase()

    @JvmStatic
    fun isBritishEnglish(): Boolean = "en-UK" == textLocaleId || "en-GB" == textLocaleId

    @JvmStatic
    fun isUkrainianText(): Boolean = "uk" == getLanguageCode(textLocaleId).lowercase()

    @JvmStatic
    fun isUsEnglish(): Boolean = "en-US" == textLocaleId

    @JvmStatic
    fun getLanguageCode(locale: String): String {
        if (locale != "") {
            var n = locale.indexOf("-")
            if (n == -1) {
                n = locale.indexOf("_")
            }
            if (n == 2) {
                return locale.substring(0, n)
            }
        }
        return locale
    }

    fun buildLocaleId(isoLanguage: String, isoCountry: String): String {
        // An empty country gives the bare language: ("en", "") gives "en", and ("pt", "BR") gives
        // "pt-BR".
        val id = if (isoCountry != "") {
            "$isoLanguage-$isoCountry"
        } else {
            isoLanguage
        }
        return toSupportedLocale(id)
    }

    @JvmStatic
    fun toSupportedLocale(locale: String): String {
        // Underscores become hyphens first, so "zh_TW" and "zh-TW" both map to "cht". Java's
        // legacy codes "in" and "iw" map to the current Indonesian and Hebrew ids, and ids with no
        // special case pass through unchanged.
        var id = locale.replace("_", "-")
        if ("zh-CN" == id) {
            id = "chs"
        }
        if ("zh-HK" == id) {
            id = "cht"
        }
        if ("zh-TW" == id) {
            id = "cht"
        }
        if ("nb-NO" == id) {
            id = "no-NO"
        }
        if ("in-ID" == id) {
            id = "id"
        }
        if ("iw-IL" == id) {
            id = "he-IL"
        }
        return id
    }

    fun loadStrings(locale: String, json: JsonObject) {
        val strings = LinkedHashMap<String, String>()
        for (entry in json.entries) {
            // jsonPrimitive throws on an object or array value, so every value must be a
            // primitive. The LinkedHashMap keeps the JSON key order, and loading the same locale
            // again replaces its table.
            strings[entry.key] = entry.value.jsonPrimitive.content
        }
        stringTable[locale] = strings
    }

    @JvmStatic
    fun getString(key: String): String {
        var result = getStringFromLocale(key)
        // An empty string counts as missing, so an untranslated entry falls back to English and
        // then to the key.
        if (result == "" || result == null) {
            val englishMap = stringTable["en"]
            result = englishMap?.get(key)
        }
        if (result == "" || result == null) {
            result = key
        }
        return result
    }

    @JvmStatic
    fun getStringFromLocale(key: String): String? {
        val loadedLocaleData = stringTable[localeId]
        return loadedLocaleData?.get(key)
    }

    // Replaces "{n}" placeholders of the localized pattern with the given arguments
    @JvmStatic
    fun format(key: String, vararg args: String): String {
        val pattern = getString(key)
        val length = pattern.length
        var buffer = ""
        var indexBuffer = ""
        var isExpectingArgumentIndex = false

        // Walks the pattern one character at a time: "{" starts collecting digits, and "}" emits
        // args[index]. For example, "{0} days left" with ("5") gives "5 days left".
        for (i in 0 until length) {
            val char = pattern.substring(i, i + 1)
            var index = -1
            var digit = -1
            try {
                digit = char.toInt()
            } catch (e: NumberFormatException) {
            }

            if (isExpectingArgumentIndex) {
                if (digit != -1) {
                    indexBuffer += digit.toString()
                    continue
                }
                if ("}" == char) {
                    try {
                        index = indexBuffer.toInt()
                    } catch (e: NumberFormatException) {
                    }

                    // An index outside args, or "{}" with no digits (which parses to -1), is
                    // logged, and the placeholder is left out of the result together with its
                    // braces.
                    if (index >= 0 && index + 1 <= args.size) {
                        buffer += args[index]
                        isExpectingArgumentIndex = false
                        indexBuffer = ""
                        continue
                    }
                    severe("Unexpected index value, index=" + index + ", arguments.length=" + args.size + ", key=" + key)
                    isExpectingArgumentIndex = false
                    continue
                }
            }
            if ("{" == char) {
                isExpectingArgumentIndex = true
                indexBuffer = ""
                continue
            }
            // A "{" followed by something other than digits and "}" is dropped along with any
            // collected digits, and output resumes at that character, so "{1x" gives "x".
            buffer += char
            isExpectingArgumentIndex = false
        }
        return buffer
    }

    fun formatDaysLeft(days: Int): String {
        val label = format("{0} days left", days.toString())
        val language = getLanguageCode(localeId)
        // Russian needs the other plural form for 2-4, 22-24 ..., so the word is swapped in the
        // formatted text.
        if ("ru" == language && days % 10 in 2..4 && days % 100 !in 12..14) {
            return label.replace("дней", "дня")
        }
        return label
    }

    fun formatHoursToUnlock(hours: Int): String {
        return format("Watch a short video to unlock the button for {0} hours", hours.toString())
    }

    fun formatDaysToUnlock(days: Int): String {
        val label = format("Watch a short video to unlock the landscape for {0} days", days.toString())
        val language = getLanguageCode(localeId)
        // This uses the same Russian plural swap as formatDaysLeft: for 23, 23 % 10 = 3 lies in
        // 2..4 and 23 % 100 lies outside 12..14, so the word changes; 13 keeps it.
        if ("ru" == language && days % 10 in 2..4 && days % 100 !in 12..14) {
            return label.replace("дней", "дня")
        }
        return label
    }

    fun getWatchAdLabel(): String {
        val language = getLanguageCode(localeId)
        if ("en" == language) {
            return "Watch ad"
        }
        return getString("Watch video")
    }

    @JvmStatic
    fun getDoneLabel(): String {
        val language = getLanguageCode(localeId)
        if ("en" == language) {
            return "Done"
        }
        var done = getString("Done")
        // getString returns the key when no translation exists, so an unchanged "Done" means it is
        // missing, and the "Finish" entry is used instead.
        if ("Done" != done) {
            return done
        }
        done = getString("Finish")
        return done
    }

    @JvmStatic
    fun getOptionsLabel(): String {
        val label = getString("Options")
        // If the lookup returns the key itself, there is no translation, and the English text
        // "Settings" is returned.
        if ("Options" == label) {
            return "Settings"
        }
        return label
    }

    fun hasRussianDeviceLocale(): Boolean {
        // Returns true as soon as any device locale has the language "ru".
        var preferred: String? = null
        for (locale in DeviceLocale.getDeviceLocales()) {
            if ("ru" == getLanguageCode(locale)) {
                preferred = locale
                break
            }
        }
        return preferred != null
    }
}
