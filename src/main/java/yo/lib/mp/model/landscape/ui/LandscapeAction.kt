package yo.lib.mp.model.landscape.ui

import kotlinx.serialization.json.JsonElement
import rs.core.json.JsonHelper

/** An action the landscape offers its user (a special event to play), named by its id. */
class LandscapeAction(val id: String) {
    /**
     * fromJson() gives null without an id, and the manifest reader drops those entries.
     */
    companion object {
        /** From the manifest's {"id": "..."}; null without an id. */
        @JvmStatic
        fun fromJson(json: JsonElement): LandscapeAction? = JsonHelper.getString(json, "id")?.let { LandscapeAction(it) }
    }
}
