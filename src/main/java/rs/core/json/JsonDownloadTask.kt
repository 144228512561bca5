/*
 * Downloads text from a url and turns it into a JsonElement without writing anything to disk.
 * Initialization builds a TextRequest and adds it as a child. When that request succeeds,
 * onDownloadFinish hands the body to a JsonBodyParseTask child, which fails if the text does not
 * parse or is an object that parseError reads as a server error. Only a successful parse moves the
 * result into json and then calls doJsonComplete. doAfterFinish clears json, so subclasses should
 * read it inside doJsonComplete.
 */
package rs.core.json

import app.AppContext
import app.BuildConfig
import app.download.RequestFactory
import app.download.TextRequest
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import app.locale.LocalizedStrings.getString
import logging.ErrorLogger
import rs.core.RsError
import rs.core.event.Event
import rs.core.log
import rs.core.severe
import rs.core.task.CompositeTask
import rs.core.task.ScopedTask
import rs.core.task.TaskEvent

/**
 * Loads json by url, without saving to disk.
 * If the server response is not json, completes with error
 * If the json describes a server error, completes with error
 *
 * textResultNeeded - keeps the downloaded text
 */
open class JsonDownloadTask
/* --------------------------------------- lifecycle ---------------------------------------*/
//                       url: url of load                   textResultNeeded: keep the downloaded text
    (url: String?, private var textResultNeeded: Boolean)
    /* --------------------------------------- data ---------------------------------------*/
    : CompositeTask() {

    /* --------------------------------------- attributes ---------------------------------------*/

    var text: String? = null
        // Set only when textResultNeeded is true; otherwise it stays null.
        private set
    // Written by JsonBodyParseTask.doFinish after a successful parse and cleared again by
    // doAfterFinish.
    var json: JsonElement? = null
    // Read once by doInit for the first request; doRetry passes its own flag instead.
    var manual = false
    // The no-argument constructor leaves this unset, and doInit reads it at once, so it must be
    // assigned before init or access throws UninitializedPropertyAccessException.
    lateinit var url: String
        protected set
    // The latest request made by load; onDownloadFinish compares finished requests against it.
    protected var textDownloadTask: TextRequest? = null

    /**
     * Set custom headers
     */
    var headers: Map<String, String> = emptyMap()

    // Holds the raw body only in debug builds, for debugGetData.
    private var debugText: String? = null

    // A null url leaves the lateinit url unassigned rather than empty.
    init {
        if (url != null)
            this.url = url
    }

    /* --------------------------------------- data ---------------------------------------*/


    constructor(url: String) : this(url, false)

    constructor() : this(null, false)

    /* --------------------------------------- methods ---------------------------------------*/

    /**
     * Called once the parsed json has been set
     */
    protected open fun doJsonComplete() {
    }

    // The jsonArray accessor throws when the element is not an array; this returns null only when
    // json is null.
    fun getJsonArray(): JsonArray? = json?.let { it.jsonArray }


    // Returns null for arrays and primitives instead of throwing.
    fun getJsonObject(): JsonObject? = json?.takeIf { it is JsonObject }?.let { it.jsonObject }

    /**
     * Handles the finished text download and starts parsing the downloaded text
     */
    private fun onDownloadFinish(event: Event) {
        val task = (event as TaskEvent).task
        val request = task as TextRequest
        // Detaches this handler from the request that has just finished.
        request.onFinishSignal.remove(this::onDownloadFinish)
        // A failed request gets no parse task.
        if (!request.isSuccess())
            return

        // A finish from a request other than the latest one, for example an earlier request after
        // a retry, is logged but still parsed.
        if (request != textDownloadTask) {
            ErrorLogger.setCustomKey("url", url)
            log("JsonDownloadTask.onDownloadFinish(), task=" + request.hashCode() +
                    ", textDownloadTask=" + (textDownloadTask?.hashCode() ?: 0))
            ErrorLogger.logException(IllegalStateException("textDownloadTask and task mismatch"))
        }

        // A successful request must carry text; null here throws IllegalStateException.
        val downloaded = checkNotNull(request.text)
        if (BuildConfig.isDebug)
            debugText = downloaded
        if (textResultNeeded)
            text = downloaded

        // Parsing is added as another child task rather than done inside this handler.
        add(JsonBodyParseTask(this, downloaded))
    }

    inner class JsonBodyParseTask(private val host: JsonDownloadTask, private val text: String) : ScopedTask(AppContext.workerScope()) {
        private var parsed : JsonElement? = null


        /**
         * Only SerializationException and IllegalStateException are turned into a loadError; other
         * exceptions are not caught here.
         */
        override fun doRun() {
            val element: JsonElement?
            try {
                element = JsonHelper.parseElement(text)
                parsed = element
            } catch (e: SerializationException) {
                errorFinish(RsError("loadError", getString("Error"), e.message))
                return
            } catch (e: IllegalStateException) {
                errorFinish(RsError("loadError", getString("Error"), e.message))
                return
            }

            if (element == null)
                return errorFinish(RsError("loadError", getString("Error"), "json is null"))

            // Only objects are checked for server errors; arrays and primitives pass through.
            if (element is JsonObject) {
                checkNotNull(parsed) { "json is null, url=" + this@JsonDownloadTask.url }
                val error = parseError(element)
                if (error != null) {
                    severe(this@JsonDownloadTask.getName() + ", server error: " + error)
                    return errorFinish(error)
                }
            }
            
        }

        /**
         * Publishes the element to the host only on success, and clears it here so that only the
         * host keeps it.
         */
        override fun doFinish(event: TaskEvent) {
            super.doFinish(event)
            if (!isSuccess())
                return

            host.json = parsed
            parsed = null
            host.doJsonComplete()
        }


    }

    // Each call makes a new request and replaces textDownloadTask, so after a retry the older
    // request no longer matches.
    private fun load(manual: Boolean) {
        log("JsonDownloadTask.load(), url=$url, this=${hashCode()}")
        val textRequest = RequestFactory.createTextRequest(url)
        textRequest.manual = manual
        textRequest.statusMessage = "JsonDownloadTask.name=" + getName()
        textRequest.exception = constructionStack
        textRequest.setUserCanRetryAfterError(userCanRetryAfterError)
        textRequest.onFinishSignal.add(this::onDownloadFinish)
        textDownloadTask = textRequest
        textRequest.headers = headers
        add(textRequest)
    }

    fun debugGetData(): String? = debugText


    // Only json is cleared; text and debugText remain readable after finishing.
    override fun doAfterFinish() {
        json = null
    }

    // setName reads url, so this is the point where an unset url fails.
    override fun doInit() {
        setName("JsonDownloadTask, url=" + url)
        AppContext.guard().check()
        load(manual)
    }

    // A retry runs load again, so it gets a fresh request with the given manual flag.
    override fun doRetry(manual: Boolean) {
        log("JsonDownloadTask.doRetry(), url=$url")
        load(manual)
    }

    companion object {

        /**
         * Returns the error described by a server response, if any:
         * "result":"failure", or an "error" object whose "$t" holds the description
         */
        fun parseError(json: JsonObject): RsError? {

            val result = JsonHelper.getString(json, "result")
            if (result != null && result == "failure") {
                val message = getString("Update error")
                val e = RsError("error", message)
                e.setDetails(JsonHelper.toJsonString(json))
                return e
            }

            val error = JsonHelper.navigate(json, "error")
            if (error != null && error is JsonObject) {
                // The dollar sign is escaped, so the key looked up is literally "$t".
                val desc = JsonHelper.getString(error, "\$t")
                val message = getString("Update error")
                val e = RsError("error", message)
                e.setDetails(desc)
                return e
            }

            return null
        }
    }
}
