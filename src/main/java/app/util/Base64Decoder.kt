/*
 * Turns Base64 text into bytes with Android's Base64 and DEFAULT flags.
 */
package app.util

import android.util.Base64

object Base64Decoder {
    @JvmStatic
    fun decode(value: String): ByteArray = Base64.decode(value, Base64.DEFAULT)
}
