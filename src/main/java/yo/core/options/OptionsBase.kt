package yo.core.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonHelper

/**
 * A named node of the options tree. Each node reads and writes its own JSON object, kept under its
 * name in the parent's; a change invalidates the node and its parents, so the tree knows it must be
 * saved.
 */
abstract class OptionsBase(val name: String) {
    private val children = ArrayList<OptionsBase>()
    private var parent: OptionsBase? = null

    var isInvalid = false
        private set

    fun addChild(child: OptionsBase) {
        children.add(child)
        // A child added twice is read and written twice.
        child.parent = this
    }

    fun invalidate() {
        isInvalid = true
        // Runs up to the root, so the root's flag says the tree must be saved.
        parent?.invalidate()
    }

    fun invalidateOnChange(oldValue: Any?, newValue: Any?) {
        // Compares with equals, so setting an equal value marks nothing.
        if (oldValue != newValue) {
            invalidate()
        }
    }

    /**
     * Reads this node from [json] (null reads the defaults) and each child from its named object.
     */
    fun readJson(json: JsonObject?) {
        doReadJson(json)
        for (child in children) {
            // Each child gets only the object under its own name.
            child.readJson(JsonHelper.getObject(json, child.name))
        }
        // Cleared last, so invalidations raised while reading leave no mark. Each child clears its
        // own flag.
        isInvalid = false
    }

    /**
     * Writes this node and its children into [parent] under [name]; a node with nothing to write
     * leaves no entry.
     */
    fun writeJson(parent: MutableMap<String, JsonElement>) {
        val map = LinkedHashMap<String, JsonElement>()
        doWriteJson(map)
        for (child in children) {
            child.writeJson(map)
        }
        // An empty node writes no entry, so branches with nothing to write stay out of the JSON.
        if (map.isNotEmpty()) {
            parent[name] = JsonObject(map)
        }
        isInvalid = false
    }

    protected abstract fun doReadJson(json: JsonObject?)

    protected abstract fun doWriteJson(parent: MutableMap<String, JsonElement>)
}
