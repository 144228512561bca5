/*
 * Reads and writes the landscape_group table through a SQLDelight driver. getGroups returns a
 * Query that selects every row ordered by id and maps each cursor row, columns 0 to 4, through a
 * caller's mapper; the overload without arguments builds LandscapeGroup values.
 * insertOrReplaceGroup and deleteGroups run their statement, then notify listeners under the key
 * "landscape_group", the key getGroups declares, so live getGroups queries re-run.
 */
package app.landscape.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

class LandscapeGroupQueries(driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * Every column is read with !!, so a NULL in any selected column throws a NullPointerException
     * while mapping.
     */
    fun <T : Any> getGroups(
        mapper: (
            id: Long,
            groupId: Long,
            showcaseId: Long,
            serverJson: String,
            localJson: String,
        ) -> T,
    ): Query<T> = Query(
        identifier = 1094237531,
        queryKeys = arrayOf("landscape_group"),
        driver = driver,
        fileName = "LandscapeGroup.sq",
        label = "getGroups",
        query = "SELECT landscape_group.id, landscape_group.group_id, landscape_group.showcase_id, landscape_group.server_json, landscape_group.local_json FROM landscape_group ORDER BY id",
        mapper = { cursor ->
            mapper(
                cursor.getLong(0)!!,
                cursor.getLong(1)!!,
                cursor.getLong(2)!!,
                cursor.getString(3)!!,
                cursor.getString(4)!!
            )
        }
    )

    fun getGroups(): Query<LandscapeGroup> = getGroups { id, groupId, showcaseId, serverJson, localJson ->
        LandscapeGroup(
            id,
            groupId,
            showcaseId,
            serverJson,
            localJson
        )
    }

    /**
     * A group keeps one row per showcase: writing the same group again replaces it.
     */
    fun insertOrReplaceGroup(
        groupId: Long,
        showcaseId: Long,
        serverJson: String,
        localJson: String,
    ) {
        // The 4 is the parameter count; the binds below fill the four placeholders by 0-based
        // index, in column order.
        driver.execute(-1207343482, """
        |INSERT OR REPLACE INTO landscape_group(
        |    group_id,
        |    showcase_id,
        |    server_json,
        |    local_json
        |) VALUES(
        |    ?,?,?,?
        |)
        """.trimMargin(), 4) {
            bindLong(0, groupId)
            bindLong(1, showcaseId)
            bindString(2, serverJson)
            bindString(3, localJson)
        }
        // Runs after the write, so re-run queries see the new row.
        notifyQueries(-1207343482) { emit -> emit("landscape_group") }
    }

    fun deleteGroups() {
        // Removes every row; on an empty table it deletes nothing, and listeners are still
        // notified.
        driver.execute(-1917046385, """DELETE FROM landscape_group""", 0)
        notifyQueries(-1917046385) { emit -> emit("landscape_group") }
    }
}
