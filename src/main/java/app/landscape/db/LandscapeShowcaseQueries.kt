/*
 * Manages the landscape_showcase table, which reads give back as at most one row. getShowcase
 * selects the row with the lowest id, insertOrReplaceShowcase writes a full row, and
 * deleteShowcase empties the table. Each write then notifies listeners, so observed queries
 * re-run.
 */
package app.landscape.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

class LandscapeShowcaseQueries(driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * ORDER BY id with LIMIT 1 returns only the lowest-id row, or no row when the table is empty.
     * Only serverJson, column 5, may be null; the other columns use !! and throw on null.
     */
    fun <T : Any> getShowcase(
        mapper: (
            id: Long,
            timestamp: String,
            groupCount: Long,
            isFirstLoad: Long,
            versionCheckTimestamp: Long,
            serverJson: String?,
        ) -> T,
    ): Query<T> = Query(
        identifier = -1158781976,
        queryKeys = arrayOf("landscape_showcase"),
        driver = driver,
        fileName = "LandscapeShowcase.sq",
        label = "getShowcase",
        query = "SELECT landscape_showcase.id, landscape_showcase.timestamp, landscape_showcase.group_count, landscape_showcase.is_first_load, landscape_showcase.version_check_timestamp, landscape_showcase.server_json FROM landscape_showcase ORDER BY id LIMIT 1",
        mapper = { cursor ->
            mapper(
                cursor.getLong(0)!!,
                cursor.getString(1)!!,
                cursor.getLong(2)!!,
                cursor.getLong(3)!!,
                cursor.getLong(4)!!,
                cursor.getString(5)
            )
        }
    )

    fun getShowcase(): Query<LandscapeShowcase> = getShowcase { id, timestamp, groupCount, isFirstLoad, versionCheckTimestamp, serverJson -> 
        LandscapeShowcase(
            id,
            timestamp,
            groupCount,
            isFirstLoad,
            versionCheckTimestamp,
            serverJson
        )
    }

    fun insertOrReplaceShowcase(
        id: Long,
        timestamp: String,
        groupCount: Long,
        isFirstLoad: Long,
        versionCheckTimestamp: Long,
        serverJson: String?,
    ) {
        // Any row that conflicts on a uniqueness constraint is replaced. The 6 matches the
        // placeholders and binds 0 to 5.
        driver.execute(-1631238956,
        """
        |INSERT OR REPLACE INTO landscape_showcase(
        |    id,
        |    timestamp,
        |    group_count,
        |    is_first_load,
        |    version_check_timestamp,
        |    server_json
        |) VALUES(
        |    ?,?,?,?,?,?
        |)
        """.trimMargin(), 6) {
            bindLong(0, id)
            bindString(1, timestamp)
            bindLong(2, groupCount)
            bindLong(3, isFirstLoad)
            bindLong(4, versionCheckTimestamp)
            bindString(5, serverJson)
        }
        notifyQueries(-1631238956) { emit -> emit("landscape_showcase") }
    }

    /**
     * Removes every row, since there is no WHERE clause.
     */
    fun deleteShowcase() {
        driver.execute(1341037563, """DELETE FROM landscape_showcase""", 0)
        // Notifies listeners of both landscape_group and landscape_showcase, so queries keyed on
        // either table re-run after the delete.
        notifyQueries(1341037563) { emit ->
            emit("landscape_group")
            emit("landscape_showcase")
        }
    }
}
