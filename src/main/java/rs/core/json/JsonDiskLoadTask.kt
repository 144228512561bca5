package rs.core.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import app.locale.LocalizedStrings.getString
import logging.ErrorLogger
import rs.core.RsError
import rs.core.event.EventLoop
import rs.core.file.FileTaskFactory
import rs.core.file.TextLoadTask
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.core.task.TaskEvent

/**
 * Loads json from disk, parses
 * Fails if the loaded text is empty or cannot be parsed
 */
open class JsonDiskLoadTask
/* --------------------------------------- lifecycle ---------------------------------------*/
    (private val textLoadTask: TextLoadTask) : CompositeTask() {

    constructor(path: String) : this(FileTaskFactory.createLoadTask(path))

    private var json: JsonObject? = null
    private var keepJson = false                    // when set, the json is kept after finishing

    /* --------------------------------------- data ---------------------------------------*/

    private val dataEvent = EventLoop<JsonObject?>()

    /**
     * Posts the current json, then finishes with the error
     */
    private fun failWith(error: RsError) {
        // Listeners still get a post on failure, carrying whatever json was held before, or null.
        applyJson(json)
        errorFinishThreadSafe(error)
    }

    /**
     * Takes the just-read content and parses
     */
    private fun parseText(text: String) {
        // An empty file is treated as a failure rather than an empty object, since parsing ""
        // would throw anyway.
        if (text == "")
            return failWith(RsError("error", getString("Error")))           // file was empty

        val parsed: JsonObject
        try {
            parsed = Json.parseToJsonElement(text).jsonObject
        } catch (e: Exception) {                 // Error parsing
            // The raw text is attached to the error report so the unparseable content can be seen
            // alongside the exception.
            ErrorLogger.setCustomKey("text", "\"" + text + "\"")
            ErrorLogger.logException(e)
            return failWith(RsError("error", getString("Error"), e.message))
        }

        // Stored before posting so listeners calling getJsonObject() see the new value.
        json = parsed
        applyJson(parsed)
        onJsonParsed(parsed)
    }

    /**
     * Posts the json to dataEvent and notifies subclasses
     */
    private fun applyJson(json: JsonObject?) {
        dataEvent.post(json)
        onJsonApplied(json)
    }

    /**
     * Override if for doing something when json has been applied
     */
    protected open fun onJsonApplied(json: JsonObject?) {}

    /**
     * Override if you have something to do once the json has been parsed
     */
    protected open fun onJsonParsed(json: JsonObject) {}

    /* --------------------------------------- methods ---------------------------------------*/

    fun getJsonObject(): JsonObject? = json
    fun getDataEvent(): EventLoop<JsonObject?> = dataEvent

    /**
     * Passes the manual flag on to the text load task
     */
    fun setManual(manual: Boolean) {
        textLoadTask.setManualMode(manual)

    }

    override fun doAfterFinish() {
        // Unless keepJson is set, getJsonObject() returns null once the task has finished.
        if (!keepJson)
            json = null
    }

    override fun doInit() {
        // The callback is installed before add() so it is in place whenever the child finishes.
        textLoadTask.onFinishCallback = object : Task.FinishCallback {
            override fun onFinish(event: TaskEvent) {
                // A missing optional file is not an error: listeners get null and nothing is
                // parsed.
                if (textLoadTask.isOptional() && textLoadTask.text == null) {
                    applyJson(null)
                    return
                }
                // A failed read leaves the error to the text task; nothing is posted here.
                if (!textLoadTask.isSuccess())
                    return

                parseText(checkNotNull(textLoadTask.text))
                // The text is dropped once parsed so only the JsonObject stays in memory.
                textLoadTask.updateText(null)
            }
        }
        add (textLoadTask)
    }

    override fun toString(): String {
        return "JsonDiskLoad"
    }
}
