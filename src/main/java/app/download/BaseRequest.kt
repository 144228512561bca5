/*
 * Holds the state every composite-task request shares: the URL, headers and a manual flag, plus
 * the response status, headers, body or exception.
 */
package app.download

import rs.core.task.CompositeTask

abstract class BaseRequest(var url: String) : CompositeTask() {
    var headers: Map<String, String> = emptyMap()
    var manual: Boolean = false
    var statusMessage: String? = null
    var exception: Exception? = null
    var responseHeaders: Map<String, String>? = null
    var responseBody: String? = null

    companion object
}
