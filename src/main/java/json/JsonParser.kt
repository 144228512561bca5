package json

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Casts and conversions between JSON elements and plain values; a cast of the wrong kind of element
 * throws IllegalArgumentException.
 */
object JsonParser {
    /**
     * Same cast as toJsonObject, and neither copies; arrays, primitives and JsonNull throw
     * IllegalArgumentException.
     */
    @JvmStatic
    fun asJsonObject(element: JsonElement): JsonObject = element.jsonObject

    @JvmStatic
    fun toJsonObject(element: JsonElement): JsonObject = element.jsonObject

    /**
     * JsonNull is a JsonPrimitive, so it passes this cast; only objects and arrays throw.
     */
    @JvmStatic
    fun asPrimitive(element: JsonElement): JsonPrimitive = element.jsonPrimitive

    @JvmStatic
    fun toPrimitive(element: JsonElement): JsonPrimitive = element.jsonPrimitive

    /**
     * Gives an unquoted true or false, not a JSON string.
     */
    @JvmStatic
    fun booleanToJson(value: Boolean): JsonElement = JsonPrimitive(value)

    @JvmStatic
    fun numberToJson(value: Number): JsonElement = JsonPrimitive(value)
}
