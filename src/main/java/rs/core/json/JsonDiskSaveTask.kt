/*
 * Saves a json object to disk: serialization waits until the task is initialized, and the
 * resulting text is handed to one file save task that is added as a child.
 */
package rs.core.json

import kotlinx.serialization.json.JsonObject
import rs.core.file.FileTaskFactory
import rs.core.task.CompositeTask

/**
 * Serializes and saves a json object to disk
 */
abstract class JsonDiskSaveTask(private val path: String, private var json: JsonObject) : CompositeTask() {
    init { setName("JsonDiskSaveTask, path=$path") }

    override fun doInit() {
        val serialized = JsonHelper.toJsonString(json)
        add (FileTaskFactory.createSaveTask(path, serialized))
    }

    override fun toString(): String {
        return super.toString() + ", path=$path"
    }
}
