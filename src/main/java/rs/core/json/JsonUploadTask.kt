/*
 * Posts a json element to a url and parses the reply. Initialization serializes json in a
 * JsonSerializeTask child and starts the request from that task's finish handler, only when
 * serialization reports no error; a null json skips this and sends an empty body at once. A
 * successful request passes its body to a JsonTextParseTask child. A JsonObject reply that
 * JsonDownloadTask.parseError reads as a server error ends this task with that error; otherwise
 * the parsed output becomes response.
 */
package rs.core.json

import app.AppContext
import app.download.RequestFactory
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import app.locale.LocalizedStrings.getString
import rs.core.RsError
import rs.core.log
import rs.core.task.CommandQueue
import rs.core.task.CompositeTask
import rs.core.task.TaskEvent

/**
 * Serializes, uploads using post, parses json response
 */
class JsonUploadTask
    (private val url : String,
    /**
     * Get original json
     */
    val json: JsonElement? = null) : CompositeTask() {

    /**
     * @return the serialized content of the original json
     */
    var serialized: String? = null
        // Empty for a null json, otherwise set by the serialize task; load requires it to be
        // non-null.
        private set

    // Stays null until a parse finishes without a server error.
    private var response : JsonElement? = null

    private var manual = false

    /**
     * Set custom headers
     */
    var headers: Map<String, String> = emptyMap()

    /* --------------------------------------- methods ---------------------------------------*/

    /**
     * @return the response, parsed into json
     */
    fun getResponse(): JsonElement? = response

    /* --------------------------------------- low level ---------------------------------------*/

    private fun parseResponseText(textBody: String?) {
        // A null body adds no parse task, so response stays null.
        if (textBody == null)
            return

        val parseTask = JsonTextParseTask(textBody)
        // Subscribed before the task is added, so the handler is in place before it can finish.
        parseTask.onFinishSignal.subscribe {
            // Parsed will be null if there was a parse error
            if (parseTask.output() is JsonObject) {
                val parsed = parseTask.output() as JsonObject
                val error = JsonDownloadTask.parseError(parsed)
                if (error != null) {
                    errorFinish(error)
                    return@subscribe
                }
            }

            // When parsing failed, output is null, so response is set to null.
            response = parseTask.output()
        }
        add(parseTask)
    }

    // Catches every Exception as a loadError, unlike JsonBodyParseTask in JsonDownloadTask, which
    // catches only two types.
    class JsonTextParseTask (private val text: String) : CommandQueue() {
        private var parsed : JsonElement? = null

        override fun doRun() {
            try {
                setParsed(JsonHelper.parseElement(text))
            } catch (e: Exception) {
                errorFinish(RsError("loadError", getString("Error"), e.message))
                return
            }
        }

        override fun output(): JsonElement? = parsed
        fun setParsed(parsed: JsonElement?) { this.parsed = parsed }
    }

    // Inner so that it can read the outer json.
    inner class JsonSerializeTask : CommandQueue()
    {
        /**
         * Remains empty if serialization throws.
         */
        private var serialized = ""

        override fun doRun() {
            log(getName() + ", serializing json")
            try {
                setSerialized(JsonHelper.toJsonString(json))
            } catch (e: Exception) {
                return errorFinish(RsError("loadError", getString("Error"), e.message))
            }
        }

        override fun output(): String = serialized

        fun setSerialized(serialized: String) {
            this.serialized = serialized
        }
    }


    /**
     * Serializes the json in a task, then uploads it
     */
    private fun serializeJson() {
        val serializeTask = JsonSerializeTask()
        serializeTask.onFinishSignal.subscribe {
            // A failed serialization starts no request.
            if (serializeTask.getError() == null) {
                serialized = serializeTask.output()
                load(manual)
            }
        }
        add(serializeTask)

    }

    /* --------------------------------------- load ---------------------------------------*/
    private fun load(manual: Boolean) {
        log(getName() + ", load: manual=" + manual)
        // load must come after serialized is set, either by the serialize handler or by the
        // null-json path in doInit.
        val body = checkNotNull(serialized)
        val request = RequestFactory.createJsonRequest(url, body)
        request.manual = manual
        request.statusMessage = "JsonUploadTask.name=" + getName()
        request.exception = constructionStack
        request.setUserCanRetryAfterError(userCanRetryAfterError)
        request.headers = headers
        // Parses the body only when the request succeeded.
        request.onFinishSignal.add {
            if (request.isSuccess())
                parseResponseText(request.result)
        }
        add(request)
    }

    /* --------------------------------------- lifecycle ---------------------------------------*/
    init { setName("JsonUploadTask, url=$url") }

    override fun doFinish(event: TaskEvent) {
        super.doFinish(event)
        log(getName() + " , doFinish: success=" + isSuccess())
    }

    override fun doInit() {
        AppContext.guard().check()
        // A null json is uploaded as an empty body and is not serialized.
        if (json == null) {
            serialized = ""
            load(manual)            // for nulls
            return
        }
        serializeJson()
    }
}
