/*
 * Opens one shared SQLite database through SQLDelight and hands out its query objects, all built
 * on the same driver. Schema defines the four tables at version 1. The companion opens the
 * database lazily on the first request and returns that same instance afterwards.
 */
package database

import app.core.ContextProvider
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.landscape.db.LandscapeGroupQueries
import app.landscape.db.LandscapeShowcaseQueries

/**
 * The app's database: landscapes, the landscape showcase and its groups, and appdata file expiry.
 */
class AppDatabase(driver: SqlDriver) : TransacterImpl(driver) {
    /**
     * Both query sets are created once per database, and the accessors below return them, so every
     * caller gets the same instance.
     */
    private val showcaseQueries = LandscapeShowcaseQueries(driver)
    private val groupQueries = LandscapeGroupQueries(driver)

    val appdataStore = AppdataQueries(driver)

    fun showcaseQueries(): LandscapeShowcaseQueries = showcaseQueries

    fun groupQueries(): LandscapeGroupQueries = groupQueries

    object Schema : SqlSchema<QueryResult.Value<Unit>> {
        /**
         * The driver keeps this number in the database file: a new file gets create, and a lower
         * stored number leads to migrate.
         */
        override val version: Long = 1

        override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
            // A null identifier keeps the statement out of the driver's statement cache, and 0
            // means it binds no parameters; each table is created by its own execute call.
            driver.execute(null, """
            |CREATE TABLE landscape (
            |    landscape_id TEXT NOT NULL PRIMARY KEY,
            |    is_new INTEGER NOT NULL DEFAULT 0,
            |    is_notified INTEGER NOT NULL DEFAULT 0,
            |    like_status INTEGER NOT NULL DEFAULT 0,
            |    is_reload_pending INTEGER NOT NULL DEFAULT 0,
            |    timestamp INTEGER,
            |    portrait_info TEXT,
            |    landscape_info TEXT,
            |    files_expiration_gmt INTEGER NOT NULL DEFAULT 0,
            |    trial_days_counter INTEGER NOT NULL DEFAULT 0,
            |    is_trial_day_notification_pending INTEGER NOT NULL DEFAULT 0,
            |    trial_timestamp INTEGER NOT NULL DEFAULT 0,
            |    server_json TEXT,
            |    views_json TEXT,
            |    custom_json TEXT,
            |    is_rewarded_trial INTEGER NOT NULL DEFAULT 0,
            |    open_counter INTEGER NOT NULL DEFAULT 0,
            |    server_version_check_timestamp INTEGER NOT NULL DEFAULT 0
            |)
            """.trimMargin(), 0)
            driver.execute(null, """
            |CREATE TABLE landscape_showcase (
            |    id INTEGER NOT NULL PRIMARY KEY,
            |    timestamp TEXT NOT NULL,
            |    group_count INTEGER NOT NULL,
            |    is_first_load INTEGER NOT NULL,
            |    version_check_timestamp INTEGER NOT NULL,
            |    server_json TEXT
            |)
            """.trimMargin(), 0)
            // The unique pair lets a showcase hold a given group_id only once, while id is the row
            // key that SQLite generates.
            driver.execute(null, """
            |CREATE TABLE landscape_group (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |    group_id INTEGER NOT NULL,
            |    showcase_id INTEGER NOT NULL REFERENCES landscape_showcase(id) ON DELETE CASCADE,
            |    server_json TEXT NOT NULL,
            |    local_json TEXT NOT NULL,
            |    UNIQUE (showcase_id, group_id)
            |)
            """.trimMargin(), 0)
            // path is the key, so writing the same path again with INSERT OR REPLACE overwrites
            // its expiry instead of adding a row.
            driver.execute(null, """
            |CREATE TABLE appdata_file (
            |    path TEXT NOT NULL PRIMARY KEY,
            |    expiration_gmt TEXT NOT NULL
            |)
            """.trimMargin(), 0)
            return QueryResult.Unit
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> = QueryResult.Unit
    }

    companion object {
        const val NAME = "app.db"

        /**
         * The open database; the first call opens [NAME] in the app's database folder.
         */
        @Volatile
        @JvmStatic
        var instance: AppDatabase? = null

        /**
         * Double-checked locking: the unlocked read returns quickly once the database is open, and
         * the volatile field makes the stored instance visible to other threads.
         */
        @JvmStatic
        fun database(): AppDatabase {
            instance?.let { return it }
            synchronized(this) {
                // Checked again inside the lock, so two threads that both saw null still open only
                // one driver.
                return instance ?: AppDatabase(AndroidSqliteDriver(Schema, ContextProvider.getContext(), NAME)).also {
                    instance = it
                }
            }
        }
    }
}
