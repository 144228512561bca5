/*
 * Extends the base request with a nullable text field.
 */
package app.download

abstract class TextRequest(url: String) : BaseRequest(url) {
    var text: String? = null
}
