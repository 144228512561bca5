/*
 * Small URL helpers built on android.net.Uri and the app's Base64 decoder.
 */
package app.download

import android.net.Uri
import app.util.Base64Decoder

object UrlUtils {

    fun decodeBase64(value: String): ByteArray? {
        return try {
            Base64Decoder.decode(value)
        } catch (e: Exception) {
            null
        }
    }

    fun urlEncode(value: String): String {
        return Uri.encode(value)
    }

    fun fileNameFromUri(uri: String): String {
        val fileName = Uri.parse(uri).lastPathSegment
        // Throws IllegalStateException when the URI has no path segment, such as a bare host.
        checkNotNull(fileName)
        return fileName
    }
}
