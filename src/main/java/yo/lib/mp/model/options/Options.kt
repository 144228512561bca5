package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.file.FileLocations
import rs.core.file.FileTaskFactory
import rs.core.json.JsonHelper
import rs.core.task.Task
import yo.core.options.OptionsBase

/**
 * The root of the options tree, kept in options.json in the app's files folder.
 */
object Options : OptionsBase("options") {
    init {
        addChild(UiOptions)
        addChild(UserWeatherOptions)
        addChild(DebugOptions)
        addChild(BillingOptions)
    }

    val path: String
        get() = FileLocations.rootDir + "/options.json"

    /**
     * Reads the saved options; with none saved, each option takes its default.
     */
    fun createLoadTask(): Task {
        val task = FileTaskFactory.createLoadTask(path)
        // A missing options file does not fail the task; each option then keeps its default.
        task.isOptional = true
        task.onFinishCallback = Task.FinishListener {
            if (task.isSuccess) {
                // Text that does not parse as a JSON object is passed on as null.
                readJson(task.text?.let { JsonHelper.parseJsonObjectOrNull(it) })
            }
        }
        return task
    }

    /**
     * Writes the options to disk when any of them has changed.
     */
    fun save() {
        // Nothing is written unless some option is invalid.
        if (!isInvalid) return
        val map = LinkedHashMap<String, JsonElement>()
        writeJson(map)
        // The whole tree is written under this object's name, and only that entry goes to the
        // file; an empty object is written when the entry is absent.
        FileTaskFactory.createSaveTask(path, JsonHelper.toJsonString(map[name] ?: JsonObject(emptyMap()))).start()
    }

    /**
     * The root holds no values of its own; its children read and write them.
     */
    override fun doReadJson(json: JsonObject?) {
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
    }
}
