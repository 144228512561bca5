/*
 * Collects form fields, an optional byte payload and an expiry time (default -1) for a multipart
 * upload; FilePart groups a file name, content type and data.
 */
package app.download

abstract class MultipartRequest(url: String) :
    BaseRequest(url) {
    val fields: MutableMap<String, Any> = mutableMapOf()
    var bytes: ByteArray? = null
    var expiresAt: Long = -1

    class FilePart(
        val fileName: String,
        val contentType: String,
        val data: ByteArray,
    )
}
