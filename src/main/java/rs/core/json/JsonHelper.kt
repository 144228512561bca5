package rs.core.json

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Helper for JSON parsing, serialization, typed value extraction and map building.
 *
 * Provides parsing, serialization, typed value extraction, null-safe variants, composite
 * operations (object navigation, path access, map conversion), and mutable builder helpers.
 */
@Suppress("TooManyFunctions")
object JsonHelper {

    //
    // -- Parsing ------------------------------------------------------------------------------ //
    //

    /**
     * Tried parse.
     *
     * @param json The json string, or null.
     * @return A [ParseResult] containing the parsed element on success or the exception on failure,
     *   or null if [json] is null.
     */
    @JvmStatic
    fun tryParse(json: String?): ParseResult? {
        if (json == null) {
            return null
        }

        // Every Exception ends up in the result, so callers see failures through ParseResult.error
        // rather than as thrown exceptions.
        return try {
            ParseResult(element = parseElement(text = json))
        }
        catch (e: SerializationException) {
            ParseResult(error = e)
        }
        catch (e: IllegalStateException) {
            ParseResult(error = e)
        }
        catch (e: Exception) {
            ParseResult(error = e)
        }
    }

    /**
     * Parse json array.
     *
     * @param json The raw JSON string, may be null.
     * @return The parsed [JsonArray], or null if [json] is null or parsing fails.
     */
    @JvmStatic
    fun parseJsonArray(json: String?): JsonArray? {
        // A parse failure leaves element null, so the array conversion is skipped and null is
        // returned.
        return tryParse(json = json)?.element?.let { it.jsonArray }
    }

    /**
     * Parse json object.
     *
     * @param text The raw JSON string.
     * @return The parsed [JsonObject]. Throws if the JSON is not an object.
     */
    @JvmStatic
    fun parseJsonObject(text: String): JsonObject {
        return parseElement(text = text).jsonObject
    }

    /**
     * Parse json object or null.
     *
     * @param json The raw JSON string, may be null.
     * @return The parsed [JsonObject], or null if [json] is null.
     */
    @JvmStatic
    fun parseJsonObjectOrNull(json: String?): JsonObject? {
        if (json == null) {
            return null
        }

        // No catch here: invalid or non-object JSON propagates, unlike parseJsonObjectSafe.
        return parseJsonObject(text = json)
    }

    /**
     * Parse json object safe.
     *
     * @param json The raw JSON string, may be null.
     * @return The parsed [JsonObject], or null if [json] is null or parsing fails.
     */
    @JvmStatic
    fun parseJsonObjectSafe(json: String?): JsonObject? {
        // Only parse failures are absorbed; the object conversion runs outside tryParse's catch.
        return tryParse(json = json)?.element?.let { it.jsonObject }
    }

    //
    // -- Serialization ------------------------------------------------------------------------ //
    //

    /**
     * Encode element.
     *
     * @param e The JSON element to encode.
     * @return The JSON string.
     */
    @JvmStatic
    fun encodeToString(e: JsonElement): String {
        // A new configured instance is built on every call.
        return Json(
            builderAction = ::compactConfig,
        ).encodeToString(JsonElement.serializer(), e)
    }

    /**
     * Encode or null.
     *
     * @param element The JSON element to encode, may be null.
     * @return The JSON string, or null if [element] is null.
     */
    @JvmStatic
    fun encodeOrNull(element: JsonElement?): String? {
        if (element == null) {
            return null
        }

        return encodeToString(e = element)
    }

    /**
     * To json string.
     *
     * @param element The JSON element to serialize.
     * @return The JSON string, or "null" if [element] is null.
     */
    @JvmStatic
    fun toJsonString(element: JsonElement?): String {
        if (element == null) {
            // Returns the JSON literal text, so the result is always a valid JSON string.
            return "null"
        }

        // Pretty output uses its own config, separate from the compact one in encodeToString.
        return Json(
            builderAction = ::prettyConfig,
        ).encodeToString(JsonElement.serializer(), element)
    }

    //
    // -- Value Extraction --------------------------------------------------------------------- //
    //

    /**
     * Get array.
     *
     * Returns null when [element] is null or the key is missing.
     */
    @JvmStatic
    fun getArray(element: JsonElement?, name: String): JsonArray? {
        return element?.let { it.jsonObject?.get(name) }?.let { it.jsonArray }
    }

    /**
     * Get boolean.
     *
     * Parses "true"/"false" via [booleanOrNull].
     * Returns [default] when [element] is [JsonNull], or when the value cannot be parsed.
     */
    @JvmStatic
    fun getBoolean(
        element: JsonElement?,
        name: String,
        default: Boolean = false,
    ): Boolean {
        // With a non-null default, the fallback is never null; a null result here throws
        // IllegalStateException.
        return checkNotNull(
            getBooleanOrNull(
                element = element,
                name = name,
                default = default,
            )
        )
    }

    /**
     * Get boolean or null.
     *
     * Parses "true"/"false" via [booleanOrNull].
     * Returns [default] when [element] is [JsonNull], or when the value cannot be parsed.
     */
    @JvmStatic
    fun getBooleanOrNull(element: JsonElement?, name: String, default: Boolean? = null): Boolean? {
        // A JsonNull element has no keys, so it short-circuits to the default before any object
        // lookup.
        if (element is JsonNull) {
            return default
        }

        // A missing key, a null element or an unparsed value all fall through to the default.
        return (element?.let { it.jsonObject }?.get(name)?.let { it.jsonPrimitive }?.let { jsonPrimitive -> jsonPrimitive.booleanOrNull }
            ?: default)
    }

    /**
     * Get double.
     *
     * Parses numeric value via [doubleOrNull].
     * Returns [Double.NaN] when the value is missing.
     */
    @JvmStatic
    fun getDouble(element: JsonElement?, name: String): Double {
        // NaN marks "absent", which matches putDouble, where NaN removes the key.
        return (element?.let { it.jsonObject }?.get(name)?.let { it.jsonPrimitive }?.let { jsonPrimitive -> jsonPrimitive.doubleOrNull }
            ?: Double.NaN)
    }

    /**
     * Get float.
     *
     * Parses numeric value via [floatOrNull].
     * Returns [Float.NaN] when the value is missing.
     */
    @JvmStatic
    fun getFloat(element: JsonElement?, name: String): Float {
        return (element?.let { it.jsonObject }?.get(name)?.let { it.jsonPrimitive }?.let { jsonPrimitive -> jsonPrimitive.floatOrNull }
            ?: Float.NaN)
    }

    /**
     * Get float or default.
     *
     * Parses numeric value via [floatOrNull].
     * Returns [default] when the value is missing.
     */
    @JvmStatic
    fun getFloatOrDefault(element: JsonElement?, name: String, default: Float): Float {
        return (element?.let { it.jsonObject }?.get(name)?.let { it.jsonPrimitive }?.let { jsonPrimitive -> jsonPrimitive.floatOrNull }
            ?: default)
    }

    /**
     * Get int or default.
     *
     * Parses numeric value via [intOrNull].
     */
    @JvmStatic
    fun getIntOrDefault(element: JsonElement?, name: String, default: Int): Int {
        // JsonNull is caught before the object lookup so it returns the default.
        if (element is JsonNull) {
            return default
        }

        return (element?.let { it.jsonObject }?.get(name)?.let { it.jsonPrimitive }?.let { jsonPrimitive -> jsonPrimitive.intOrNull }
            ?: default)
    }

    /**
     * Get long or default.
     *
     * Parses numeric value via [longOrNull].
     */
    @JvmStatic
    fun getLongOrDefault(element: JsonElement?, name: String, default: Long): Long {
        if (element is JsonNull) {
            return default
        }

        return (element?.let { it.jsonObject }?.get(name)?.let { it.jsonPrimitive }?.let { jsonPrimitive -> jsonPrimitive.longOrNull }
            ?: default)
    }

    /**
     * Get object.
     *
     * Supports slash-separated path navigation (e.g. "_foo/_bar").
     * Returns null when the key is missing or the value is [JsonNull].
     */
    @JvmStatic
    fun getObject(element: JsonElement?, path: String): JsonObject? {
        val resolved = navigate(element = element, path = path) ?: return null
        // Explicit JSON null is reported the same way as a missing key.
        if (resolved is JsonNull) {
            return null
        }

        return resolved.jsonObject
    }

    /**
     * Get string.
     *
     * Parses the text content via [contentOrNull].
     */
    @JvmStatic
    fun getString(element: JsonElement?, name: String): String? {
        return element?.let { it.jsonObject }?.get(name)?.let { it.jsonPrimitive }?.let { jsonPrimitive -> jsonPrimitive.contentOrNull }
    }

    /**
     * Get string or default.
     *
     * Parses the text content via [contentOrNull].
     * Returns [default] when the value is missing or the element is [JsonNull].
     */
    @JvmStatic
    fun getStringOrDefault(element: JsonElement?, name: String, default: String): String {
        if (element is JsonNull) {
            return default
        }

        return (element?.let { it.jsonObject }?.get(name)?.let { it.jsonPrimitive }?.let { jsonPrimitive -> jsonPrimitive.contentOrNull }
            ?: default)
    }

    //
    // -- Existence Checks --------------------------------------------------------------------- //
    //

    /**
     * Has key.
     *
     * Returns true if [element] is an object that contains [name].
     */
    @JvmStatic
    fun hasKey(element: JsonElement?, name: String): Boolean {
        if (element == null) {
            return false
        }

        // JsonNull is rejected before the object lookup; other non-object elements still reach it.
        if (element is JsonNull) {
            return false
        }

        // A key that is present with a JSON null value is still a JsonElement, so it counts as
        // present.
        return element.jsonObject[name] != null
    }

    //
    // -- Utilities ---------------------------------------------------------------------------- //
    //

    /**
     * Is not empty.
     *
     * @param element The JSON element to check.
     * @return true if [element] is a non-empty JsonObject.
     */
    fun isNotEmpty(element: JsonElement?): Boolean {
        return when (element) {
            // JsonNull is not matched here and goes to the object lookup like any other element.
            null -> false
            else -> element.jsonObject.isNotEmpty()
        }
    }

    /**
     * Converts a [JsonObject] to a mutable map for building new objects.
     *
     * @param json The JSON object to convert.
     * @return A mutable map with the same entries, or an empty map if [json] is null.
     */
    fun toMap(json: JsonObject?): MutableMap<String, JsonElement> {
        // An insertion-ordered map keeps the source object's key order; a null input yields an
        // empty map, never null.
        val map = linkedMapOf<String, JsonElement>()

        // Copies the entries into a fresh map, so later puts on the result leave the source object
        // untouched.
        json?.forEach { (key, value) -> map[key] = value }

        return map
    }

    //
    // -- Mutable Map Builder (mutators for constructing new JSON) ----------------------------- //
    //

    /**
     * Puts an array into a mutable map builder.
     *
     * @param map The mutable map builder.
     * @param key The key to set.
     * @param value The array value, or null to remove the key.
     */
    @JvmStatic
    fun putArray(map: MutableMap<String, JsonElement>, key: String, value: JsonArray?) {
        // Null removes the key rather than storing JSON null.
        if (value != null) {
            map[key] = value
        }
        else {
            map.remove(key)
        }
    }

    /**
     * Puts a boolean into a mutable map builder.
     *
     * @param map The mutable map builder.
     * @param key The key to set.
     * @param value The boolean value (null creates a JSON null entry).
     */
    @JvmStatic
    fun putBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean?) {
        // Unlike the other nullable puts, null writes an explicit JSON null and keeps the key.
        if (value == null) {
            map[key] = JsonNull
        }
        else {
            map[key] = JsonPrimitive(value)
        }
    }

    /**
     * Puts a double into a mutable map builder.
     *
     * @param map The mutable map builder.
     * @param key The key to set.
     * @param value The double value, or [Double.NaN] to remove the key.
     */
    @JvmStatic
    fun putDouble(map: MutableMap<String, JsonElement>, key: String, value: Double) {
        // NaN means "unset" and removes any earlier value for this key.
        if (value.isNaN()) {
            map.remove(key)
        }
        else {
            // Stores the decimal text from toString, for example 1.5 becomes "1.5".
            map[key] = JsonPrimitive(value.toString())
        }
    }

    /**
     * Puts a float into a mutable map builder.
     *
     * @param map The mutable map builder.
     * @param key The key to set.
     * @param value The float value, or [sentinel] (or NaN) to remove the key.
     * @param sentinel The sentinel value that means "skip" (i.e. remove the key).
     */
    @JvmStatic
    fun putFloat(
        map: MutableMap<String, JsonElement>,
        key: String,
        value: Float,
        sentinel: Float = Float.NaN
    ) {
        // NaN never equals itself, so a NaN sentinel needs the explicit isNaN pair; with the
        // default sentinel, a NaN value removes the key.
        if (value == sentinel || (value.isNaN() && sentinel.isNaN())) {
            map.remove(key)
        }
        else {
            map[key] = JsonPrimitive(value.toString())
        }
    }

    /**
     * Puts an int into a mutable map builder.
     *
     * @param map The mutable map builder.
     * @param key The key to set.
     * @param value The int value.
     */
    @JvmStatic
    fun putInt(map: MutableMap<String, JsonElement>, key: String, value: Int) {
        map[key] = JsonPrimitive(value)
    }

    /**
     * Puts an int only if it differs from a previous value.
     *
     * @param map The mutable map builder.
     * @param key The key to set.
     * @param current The current value.
     * @param previous The previous value to compare against.
     */
    @JvmStatic
    fun putIntIfChanged(
        map: MutableMap<String, JsonElement>,
        key: String,
        current: Int,
        previous: Int
    ) {
        // Equal values leave any existing entry as it is; putLongIfChanged removes it instead.
        if (current != previous) {
            map[key] = JsonPrimitive(current)
        }
    }

    /**
     * Puts a long into a mutable map builder.
     *
     * @param map The mutable map builder.
     * @param key The key to set.
     * @param value The long value.
     */
    @JvmStatic
    fun putLong(map: MutableMap<String, JsonElement>, key: String, value: Long) {
        map[key] = JsonPrimitive(value)
    }

    /**
     * Puts a long only if it differs from a previous value.
     *
     * @param map The mutable map builder.
     * @param key The key to set.
     * @param current The current value.
     * @param previous The previous value to compare against. If equal, the key is removed.
     */
    @JvmStatic
    fun putLongIfChanged(
        map: MutableMap<String, JsonElement>,
        key: String,
        current: Long,
        previous: Long,
    ) {
        // Equal values remove the key, so only changed fields stay in the built map.
        if (current != previous) {
            map[key] = JsonPrimitive(current)
        }
        else {
            map.remove(key)
        }
    }

    /**
     * Puts a nested object into a mutable map builder and returns the inner map for further additions.
     *
     * @param parentMap The parent mutable map builder.
     * @param name The key for the nested object.
     * @return The inner mutable map for the nested object.
     */
    fun createNestedMap(
        parentMap: MutableMap<String, JsonElement>,
        name: String,
    ): MutableMap<String, JsonElement> {
        // An insertion-ordered map keeps keys in the order callers add them.
        val inner = linkedMapOf<String, JsonElement>()

        // The nested object wraps the same map that is returned, so entries added to the inner map
        // later show up in the parent's object.
        putObject(map = parentMap, key = name, value = JsonObject(content = inner))

        return inner
    }

    /**
     * Puts an object into a mutable map builder.
     *
     * @param map The mutable map builder.
     * @param key The key to set.
     * @param value The object value, or null to remove the key.
     */
    @JvmStatic
    fun putObject(map: MutableMap<String, JsonElement>, key: String, value: JsonObject?) {
        // Null removes the key rather than storing JSON null.
        if (value != null) {
            map[key] = value
        }
        else {
            map.remove(key)
        }
    }

    /**
     * Puts a string into a mutable map builder.
     *
     * @param map The mutable map builder.
     * @param key The key to set.
     * @param value The string value, or null to remove the key.
     */
    @JvmStatic
    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String?) {
        // Null removes the key rather than storing JSON null.
        if (value != null) {
            map[key] = JsonPrimitive(value)
        }
        else {
            map.remove(key)
        }
    }

    /**
     * Puts a boolean only if it differs from a previous value.
     *
     * @param map The mutable map builder.
     * @param key The key to set.
     * @param current The current boolean value.
     * @param previous The previous value to compare against. If equal, the key is removed.
     */
    @JvmStatic
    fun putBooleanIfChanged(map: MutableMap<String, JsonElement>, key: String, current: Boolean, previous: Boolean) {
        // Same rule as putLongIfChanged: an unchanged value removes the key.
        if (current == previous) {
            map.remove(key)
        }
        else {
            map[key] = JsonPrimitive(current)
        }
    }

    //
    // -- Helpers ------------------------------------------------------------------------------ //
    //

    /** Compact config. Used by [encodeToString]. */
    @JvmStatic
    private fun compactConfig(
        builder: JsonBuilder
    ) {
        builder.encodeDefaults = true
    }

    /** Lenient config used by [parseElement]. */
    @JvmStatic
    private fun lenientConfig(builder: JsonBuilder) {
        builder.isLenient = true
    }

    /** Parses a JSON string into a [JsonElement] using the lenient config. */
    @JvmStatic
    fun parseElement(text: String): JsonElement {
        // Every parse goes through the lenient config, including strict-looking callers such as
        // parseJsonObject.
        return Json(
            builderAction = ::lenientConfig,
        ).parseToJsonElement(text)
    }

    /** Pretty config. Used by [toJsonString]. */
    @JvmStatic
    private fun prettyConfig(
        builder: JsonBuilder
    ) {
        builder.prettyPrint = true

        builder.encodeDefaults = true
    }

    //
    // -- Composite Operations ----------------------------------------------------------------- //
    //

    /**
     * Navigates to the value at [path].
     *
     * Supports slash-separated path navigation (e.g. "_foo/_bar") by splitting on '/'.
     * Returns null if any segment in the path is missing.
     */
    fun navigate(element: JsonElement?, path: String): JsonElement? {
        // The value is the index of the first slash, not a segment count; -1 means the path is a
        // single key.
        val segments = path.indexOf("/")

        if (segments != -1) {
            val first = path.substring(0, segments)
            // Skips the slash itself; for "a/b/c" this yields first "a" and rest "b/c", so deeper
            // paths recurse one segment at a time.
            val rest = path.substring(0 + segments + 1)

            // An intermediate value that is missing or JsonNull makes getObject return null, so
            // the lookup of the rest also returns null instead of throwing.
            return navigate(element = getObject(element = element, path = first), path = rest)
        }

        // Only the final segment is read here, so the last value may be any element type,
        // including JsonNull.
        return (element?.let { it.jsonObject })?.get(path)
    }

    /**
     * Wraps the result of a JSON parse operation.
     */
    class ParseResult(
        val element: JsonElement? = null,
        val error: Exception? = null,
    )
}
