/*
 * Reads, writes and deletes rows of the landscape table through a SqlDriver, using SQLDelight
 * Query objects for reads. The generic getAll passes each row's 18 columns, in SELECT order, to a
 * caller's mapper. The no-argument getAll uses it to build Landscape values. insertOrReplace and
 * deleteLandscape run their statement, then notify listeners keyed on "landscape", so any observed
 * Query from getAll re-runs after each write.
 */
package app.landscape.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

class LandscapeQueries(driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * Returns every landscape row sorted by landscape_id, or an empty result for an empty table.
     * The cursor mapper reads column n by index n, so the parameter order must match the SELECT
     * list. Columns read with !! must be non-null in the database, or mapping throws. Only
     * timestamp, portraitInfo, landscapeInfo, serverJson, viewsJson and customJson may be null.
     */
    fun <T : Any> getAll(
        mapper: (
            landscapeId: String,
            isNew: Long,
            isNotified: Long,
            likeStatus: Long,
            isReloadPending: Long,
            timestamp: Long?,
            portraitInfo: String?,
            landscapeInfo: String?,
            filesExpirationGmt: Long,
            trialDaysCounter: Long,
            isTrialDayNotificationPending: Long,
            trialTimestamp: Long,
            serverJson: String?,
            viewsJson: String?,
            customJson: String?,
            isRewardedTrial: Long,
            openCounter: Long,
            serverVersionCheckTimestamp: Long,
        ) -> T,
    ): Query<T> = Query(
        identifier = -382552839,
        queryKeys = arrayOf("landscape"),
        driver = driver,
        fileName = "Landscape.sq",
        label = "getAll",
        query = """
        |SELECT landscape.landscape_id, landscape.is_new, landscape.is_notified, landscape.like_status, landscape.is_reload_pending, landscape.timestamp, landscape.portrait_info, landscape.landscape_info, landscape.files_expiration_gmt, landscape.trial_days_counter, landscape.is_trial_day_notification_pending, landscape.trial_timestamp, landscape.server_json, landscape.views_json, landscape.custom_json, landscape.is_rewarded_trial, landscape.open_counter, landscape.server_version_check_timestamp
        |FROM landscape
        |ORDER BY landscape_id
        """.trimMargin(),
        mapper = { cursor ->
            mapper(
                cursor.getString(0)!!,
                cursor.getLong(1)!!,
                cursor.getLong(2)!!,
                cursor.getLong(3)!!,
                cursor.getLong(4)!!,
                cursor.getLong(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getLong(8)!!,
                cursor.getLong(9)!!,
                cursor.getLong(10)!!,
                cursor.getLong(11)!!,
                cursor.getString(12),
                cursor.getString(13),
                cursor.getString(14),
                cursor.getLong(15)!!,
                cursor.getLong(16)!!,
                cursor.getLong(17)!!
            )
        }
    )

    /**
     * Passes the values to the Landscape constructor in the same order. A positional mismatch
     * would silently swap same-typed fields, such as the Long flags.
     */
    fun getAll(): Query<Landscape> = getAll { landscapeId, isNew, isNotified, likeStatus, isReloadPending, timestamp, portraitInfo, landscapeInfo, filesExpirationGmt, trialDaysCounter, isTrialDayNotificationPending, trialTimestamp, serverJson, viewsJson, customJson, isRewardedTrial, openCounter, serverVersionCheckTimestamp -> 
        Landscape(
            landscapeId,
            isNew,
            isNotified,
            likeStatus,
            isReloadPending,
            timestamp,
            portraitInfo,
            landscapeInfo,
            filesExpirationGmt,
            trialDaysCounter,
            isTrialDayNotificationPending,
            trialTimestamp,
            serverJson,
            viewsJson,
            customJson,
            isRewardedTrial,
            openCounter,
            serverVersionCheckTimestamp
        )
    }

    /**
     * Writes one full row. Every column is supplied, so a replacement overwrites all of them,
     * including nullable ones passed as null.
     */
    fun insertOrReplace(
        landscape_id: String,
        isNew: Long,
        isNotified: Long,
        likeStatus: Long,
        isReloadPending: Long,
        timestamp: Long?,
        portraitInfo: String?,
        landscapeInfo: String?,
        filesExpirationGmt: Long,
        trialDaysCounter: Long,
        isTrialDayNotificationPending: Long,
        trialTimestamp: Long,
        serverJson: String?,
        viewsJson: String?,
        customJson: String?,
        isRewardedTrial: Long,
        openCounter: Long,
        serverVersionCheckTimestamp: Long,
    ) {
        // SQLite's INSERT OR REPLACE deletes any existing row that conflicts with a uniqueness
        // constraint, then inserts this one. The trailing 18 is the placeholder count and must
        // equal the number of binds below.
        driver.execute(-316977849, """
        |INSERT OR REPLACE INTO landscape(
        |    landscape_id,
        |    is_new,
        |    is_notified,
        |    like_status,
        |    is_reload_pending,
        |    timestamp,
        |    portrait_info,
        |    landscape_info,
        |    files_expiration_gmt,
        |    trial_days_counter,
        |    is_trial_day_notification_pending,
        |    trial_timestamp,
        |    server_json,
        |    views_json,
        |    custom_json,
        |    is_rewarded_trial,
        |    open_counter,
        |    server_version_check_timestamp
        |) VALUES(
        |    ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?, ?, ?
        |)
        """.trimMargin(), 18) {
            // Bind index n fills the (n+1)th placeholder, in column-list order. For example, index
            // 5 is timestamp, which may be bound as null.
            bindString(0, landscape_id)
            bindLong(1, isNew)
            bindLong(2, isNotified)
            bindLong(3, likeStatus)
            bindLong(4, isReloadPending)
            bindLong(5, timestamp)
            bindString(6, portraitInfo)
            bindString(7, landscapeInfo)
            bindLong(8, filesExpirationGmt)
            bindLong(9, trialDaysCounter)
            bindLong(10, isTrialDayNotificationPending)
            bindLong(11, trialTimestamp)
            bindString(12, serverJson)
            bindString(13, viewsJson)
            bindString(14, customJson)
            bindLong(15, isRewardedTrial)
            bindLong(16, openCounter)
            bindLong(17, serverVersionCheckTimestamp)
        }
        // Runs after the statement, so observers re-query only once the row is written. The
        // identifier matches the one given to execute.
        notifyQueries(-316977849) { emit -> emit("landscape") }
    }

    /**
     * Deletes the rows with the given id. A missing id changes nothing, yet the notification below
     * still fires.
     */
    fun deleteLandscape(landscape_id: String) {
        driver.execute(-468643783, """DELETE FROM landscape WHERE landscape_id = ?""", 1) {
            bindString(0, landscape_id)
        }
        notifyQueries(-468643783) { emit -> emit("landscape") }
    }
}
