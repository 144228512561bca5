package database

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.SqlDriver

/**
 * Expiry time of each downloaded appdata file, keyed by its server path.
 */
class AppdataQueries(driver: SqlDriver) : TransacterImpl(driver) {
    fun insertExpiration(path: String, expirationGmt: String) {
        // A path written again replaces its expiry. The same identifier is passed to notifyQueries
        // below.
        driver.execute(-730184216, """INSERT OR REPLACE INTO appdata_file(path, expiration_gmt) VALUES(?, ?)""", 2) {
            bindString(0, path)
            bindString(1, expirationGmt)
        }
        // Queries watching appdata_file are told to run again.
        notifyQueries(-730184216) { emit -> emit("appdata_file") }
    }
}
