/*
 * Carries a JSON request body with a fixed application/json content type and a nullable text
 * result.
 */
package app.download

abstract class JsonRequest(url: String, val text: String) : BaseRequest(url) {
    val contentType: String = "application/json"
    var result: String? = null
}
