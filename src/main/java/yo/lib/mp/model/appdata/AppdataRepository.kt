/*
 * Records when appdata files expire by adding a keep age to the current time and storing the
 * result as an ISO date-time string in the app database. markFileUsage feeds setFileExpirationGmt,
 * which formats the value and starts one InsertTask for each call.
 */
package yo.lib.mp.model.appdata

import app.localtime.TimeUtils
import app.AppContext
import database.AppDatabase
import rs.core.task.ScopedTask

class AppdataRepository {

    fun markFileUsage(filePath: String, expirationAgeMs: Long) {
        val timeMs = TimeUtils.getTimeOrNow()
        val value = timeMs + expirationAgeMs
        setFileExpirationGmt(filePath = filePath, expirationGmt = value)
    }

    fun setFileExpirationGmt(filePath: String, expirationGmt: Long) {
        val gmtString = TimeUtils.formatIsoDateTime(expirationGmt)

        // Fails before any task starts when formatting gives null.
        if (gmtString == null) throw IllegalStateException("gmtString is null")
        InsertTask(filePath, gmtString).start()
    }

    private class InsertTask(
        private val filePath: String,
        private val expirationGmt: String
    ) : ScopedTask(AppContext.get()) {
        override fun doRun() {
            AppDatabase.database().appdataStore.insertExpiration(filePath, expirationGmt)
        }
    }

    companion object {
        /**
         * 7*24*60*60*1000 gives 604,800,000 ms.
         */
        const val TEXTURE_EXPIRATION_AGE_MS = 7 * 24 * 60 * 60 * 1000L // week
        const val LANDSCAPE_EXPIRATION_AGE_MS = 7 * 24 * 60 * 60 * 1000L // week

    }
}
