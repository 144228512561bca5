// Part of the Spine runtime stand-in: reads a placeholder skeleton file (JSON text standing in
// for the binary .skel) into what the stand-in runtime keeps.
package spinenative

import org.json.JSONObject

/**
 * A placeholder .skel is a JSON object, all keys optional:
 * {"width": 100, "height": 100, "color": "#808080",
 *  "bones": {"name": [x, y], ...}, "slots": ["name", ...], "skins": ["default", ...],
 *  "animations": {"name": {"duration": 1.0, "events": [{"time": 0.5, "name": "step"}]}, ...}}
 * Without "animations", every animation name exists and lasts [DEFAULT_DURATION] seconds; with
 * "anyAnimation": true as well, names that "animations" does not list still do.
 */
class PlaceholderSkeleton(
    val width: Float,
    val height: Float,
    val color: Int,
    val bones: Map<String, FloatArray>,
    val slots: List<String>,
    val skins: List<String>,
    val animations: Map<String, Animation>?,
    val anyAnimation: Boolean = false,
) {
    class Animation(val duration: Float, val events: List<Pair<Float, String>>)

    fun findAnimation(name: String): Animation? {
        /**
         * Spine's findAnimation gives null for unknown names; this one only does so when
         * "animations" is present.
         */
        val all = animations ?: return Animation(DEFAULT_DURATION, emptyList())
        return all[name] ?: if (anyAnimation) Animation(DEFAULT_DURATION, emptyList()) else null
    }

    companion object {
        const val DEFAULT_DURATION = 1f

        fun parse(data: ByteArray?): PlaceholderSkeleton {
            val json = try {
                JSONObject(String(data ?: ByteArray(0), Charsets.UTF_8))
            } catch (e: Exception) {
                // Bad or missing data gives a default skeleton here; the runtime's reader fails
                // instead.
                JSONObject()
            }
            val bones = LinkedHashMap<String, FloatArray>()
            bones["root"] = floatArrayOf(0f, 0f)
            json.optJSONObject("bones")?.let { b ->
                for (key in b.keys()) {
                    val a = b.getJSONArray(key)
                    bones[key] = floatArrayOf(a.getDouble(0).toFloat(), a.getDouble(1).toFloat())
                }
            }
            val slots = json.optJSONArray("slots")?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList()
            val skins = json.optJSONArray("skins")?.let { a -> List(a.length()) { a.getString(it) } } ?: listOf("default")
            val animations = json.optJSONObject("animations")?.let { a ->
                val map = LinkedHashMap<String, Animation>()
                for (key in a.keys()) {
                    val o = a.getJSONObject(key)
                    val events = o.optJSONArray("events")?.let { e ->
                        List(e.length()) { e.getJSONObject(it).let { ev -> ev.getDouble("time").toFloat() to ev.getString("name") } }
                    } ?: emptyList()
                    map[key] = Animation(o.optDouble("duration", DEFAULT_DURATION.toDouble()).toFloat(), events)
                }
                map
            }
            val color = try {
                android.graphics.Color.parseColor(json.optString("color", "#808080"))
            } catch (e: Exception) {
                0xFF808080.toInt()
            }
            return PlaceholderSkeleton(
                json.optDouble("width", 100.0).toFloat(), json.optDouble("height", 100.0).toFloat(),
                color, bones, slots, skins, animations, json.optBoolean("anyAnimation")
            )
        }
    }
}
