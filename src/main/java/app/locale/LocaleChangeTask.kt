package app.locale

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import rs.core.task.CompositeTask
import rs.core.task.TaskEvent

/**
 * Loads the texts of one locale through DeviceLocale's resource task and hands them to
 * LocalizedStrings under that locale id; a null id loads the default resource, kept as "en".
 */
class LocaleChangeTask(private val localeId: String?) : CompositeTask() {
    /**
     * Created with the task, so doInit only has to add it as a child.
     */
    private val resourceTask = DeviceLocale.createResourceTask(localeId)

    override fun doInit() {
        add(resourceTask)
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)
        val text = resourceTask.text
        // Texts change only when the load neither failed nor was cancelled and gave text.
        // jsonObject throws if the JSON is not an object.
        if (error == null && !isCancelled && text != null) {
            LocalizedStrings.loadStrings(localeId ?: "en", Json.parseToJsonElement(text).jsonObject)
        }
    }
}
