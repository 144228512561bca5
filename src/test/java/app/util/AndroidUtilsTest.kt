/*
 * Runs AndroidUtils helpers against the Robolectric application: package and notification-channel
 * checks, the screen diagonal in inches, and reading whole streams into text. The stream test
 * feeds one stream that reports no available bytes and returns at most 7 bytes per read, so a
 * reader that stops early or trusts available() would fail.
 */
package app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.view.WindowManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class AndroidUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun checksOfPackagesAndNotificationChannels() {
        assertTrue(AndroidUtils.isPackageInstalled(context, context.packageName))
        assertFalse(AndroidUtils.isPackageInstalled(context, "no.such.package"))
        val manager = context.getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(NotificationChannel("muted", "Muted", NotificationManager.IMPORTANCE_NONE))
        manager.createNotificationChannel(NotificationChannel("alerts", "Alerts", NotificationManager.IMPORTANCE_HIGH))
        assertFalse(AndroidUtils.isNotificationChannelEnabled(context, "muted"))
        assertTrue(AndroidUtils.isNotificationChannelEnabled(context, "alerts"))
        // An id that has no channel counts as enabled, while the empty id does not.
        assertTrue(AndroidUtils.isNotificationChannelEnabled(context, "unknown"))
        assertFalse(AndroidUtils.isNotificationChannelEnabled(context, ""))
    }

    @Test
    fun screenDiagonalKeepsFractionsOfInches() {
        val display = context.getSystemService(WindowManager::class.java)!!.defaultDisplay
        val dpi = context.resources.displayMetrics.densityDpi.toDouble()
        // The diagonal is the hypotenuse of width and height, each converted from pixels to inches
        // by the density in dpi.
        val expected = Math.hypot(display.width / dpi, display.height / dpi)
        assertEquals(expected, AndroidUtils.getScreenDiagonalInches(context), 1e-9)
        // The expected value must have a fractional part, or a result truncated to whole inches
        // would still pass.
        assertTrue(expected != Math.floor(expected))
    }

    @Test
    fun streamsAreReadWhole() {
        // Each repetition is 13 UTF-8 bytes (six two-byte Cyrillic letters and a space), so 39000
        // bytes in all, enough to need many reads.
        val text = "Ошибка ".repeat(3000)
        assertEquals(text, AndroidUtils.readText(ByteArrayInputStream(text.toByteArray())))
        // Trickle's 7-byte chunks split many two-byte characters across reads, so the bytes have
        // to be gathered before they are decoded.
        assertEquals(text, AndroidUtils.readStream(Trickle(text.toByteArray())))
    }

    /** A stream that hands out a few bytes at a time and never says how many are available. */
    private class Trickle(private val bytes: ByteArray) : InputStream() {
        private var position = 0

        /**
         * Reporting 0 forces the reader to keep calling read until it gets -1.
         */
        override fun available(): Int = 0

        /**
         * Masking with 0xff keeps bytes from 0x80 up positive, so they can't be mistaken for the
         * -1 end marker.
         */
        override fun read(): Int = if (position < bytes.size) bytes[position++].toInt() and 0xff else -1

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (position >= bytes.size) return -1
            // At most 7 bytes per call: the 39000-byte text takes 5572 reads, the last one giving
            // 3 bytes.
            val n = minOf(len, 7, bytes.size - position)
            System.arraycopy(bytes, position, b, off, n)
            position += n
            return n
        }
    }
}
