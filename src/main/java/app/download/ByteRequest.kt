/*
 * Adds a raw byte array and an optional response handler to the base request.
 */
package app.download

abstract class ByteRequest(url: String) : BaseRequest(url) {
    var bytes: ByteArray? = null
    var handler: ResponseHandler? = null
}
