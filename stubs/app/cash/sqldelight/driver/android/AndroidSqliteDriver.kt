// Stand-in for SQLDelight's Android driver (app.cash.sqldelight:android-driver), which Maven Central
// does not serve: the members the app calls, on Android's own SQLite (android.database.sqlite).
package app.cash.sqldelight.driver.android

import android.content.Context
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteProgram
import app.cash.sqldelight.Query
import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlPreparedStatement
import app.cash.sqldelight.db.SqlSchema

/**
 * Opens [name] (in memory when null) with [schema], creating the tables on first open.
 */
class AndroidSqliteDriver(
    schema: SqlSchema<QueryResult.Value<Unit>>,
    context: Context,
    name: String? = null,
) : SqlDriver {

    private val helper = object : SQLiteOpenHelper(context, name, null, schema.version.toInt()) {
        override fun onCreate(db: SQLiteDatabase) {
            database = db
            schema.create(this@AndroidSqliteDriver)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            database = db
            schema.migrate(this@AndroidSqliteDriver, oldVersion.toLong(), newVersion.toLong())
        }
    }

    private var database: SQLiteDatabase? = null
    private val db: SQLiteDatabase
        get() = database ?: helper.writableDatabase.also { database = it }

    private val transactions = ThreadLocal<Transaction?>()
    private val listeners = LinkedHashMap<String, MutableSet<Query.Listener>>()

    override fun execute(
        identifier: Int?,
        sql: String,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?,
    ): QueryResult<Long> {
        // The identifier is ignored here, and each call compiles a fresh statement and closes it.
        // SQLDelight's Android driver instead keeps compiled statements in a cache keyed by
        // identifier.
        val statement = db.compileStatement(sql)
        try {
            binders?.invoke(Statement(statement))
            return QueryResult.Value(statement.executeUpdateDelete().toLong())
        } finally {
            statement.close()
        }
    }

    override fun <R> executeQuery(
        identifier: Int?,
        sql: String,
        mapper: (SqlCursor) -> QueryResult<R>,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?,
    ): QueryResult<R> {
        // Queries are likewise compiled anew on every call, with no statement cache and no use of
        // identifier.
        val factory = SQLiteDatabase.CursorFactory { _, masterQuery, editTable, query ->
            binders?.invoke(Statement(query))
            SQLiteCursor(masterQuery, editTable, query)
        }
        val cursor = db.rawQueryWithFactory(factory, sql, null, "")
        return cursor.use { QueryResult.Value(mapper(Cursor(it)).value) }
    }

    override fun newTransaction(): QueryResult<Transacter.Transaction> {
        val enclosing = transactions.get()
        val transaction = Transaction(enclosing)
        transactions.set(transaction)
        if (enclosing == null) {
            db.beginTransactionNonExclusive()
        }
        return QueryResult.Value(transaction)
    }

    override fun currentTransaction(): Transacter.Transaction? = transactions.get()

    override fun addListener(vararg queryKeys: String, listener: Query.Listener) {
        synchronized(listeners) {
            queryKeys.forEach { listeners.getOrPut(it) { LinkedHashSet() }.add(listener) }
        }
    }

    override fun removeListener(vararg queryKeys: String, listener: Query.Listener) {
        synchronized(listeners) {
            queryKeys.forEach { listeners[it]?.remove(listener) }
        }
    }

    override fun notifyListeners(vararg queryKeys: String) {
        val toNotify = LinkedHashSet<Query.Listener>()
        synchronized(listeners) {
            queryKeys.forEach { key -> listeners[key]?.let { toNotify.addAll(it) } }
        }
        toNotify.forEach(Query.Listener::queryResultsChanged)
    }

    override fun close() {
        helper.close()
    }

    private inner class Transaction(
        override val enclosingTransaction: Transacter.Transaction?,
    ) : Transacter.Transaction() {
        override fun endTransaction(successful: Boolean): QueryResult<Unit> {
            if (enclosingTransaction == null) {
                if (successful) {
                    db.setTransactionSuccessful()
                }
                db.endTransaction()
            }
            transactions.set(enclosingTransaction as Transaction?)
            return QueryResult.Unit
        }
    }

    /** SQLDelight's bind indexes start at 0, SQLite's at 1. */
    private class Statement(private val program: SQLiteProgram) : SqlPreparedStatement {
        override fun bindBytes(index: Int, bytes: ByteArray?) {
            if (bytes == null) program.bindNull(index + 1) else program.bindBlob(index + 1, bytes)
        }

        override fun bindLong(index: Int, long: Long?) {
            if (long == null) program.bindNull(index + 1) else program.bindLong(index + 1, long)
        }

        override fun bindDouble(index: Int, double: Double?) {
            if (double == null) program.bindNull(index + 1) else program.bindDouble(index + 1, double)
        }

        override fun bindString(index: Int, string: String?) {
            if (string == null) program.bindNull(index + 1) else program.bindString(index + 1, string)
        }

        override fun bindBoolean(index: Int, boolean: Boolean?) {
            bindLong(index, boolean?.let { if (it) 1L else 0L })
        }
    }

    private class Cursor(private val cursor: android.database.Cursor) : SqlCursor {
        override fun next(): QueryResult<Boolean> = QueryResult.Value(cursor.moveToNext())
        override fun getString(index: Int): String? = if (cursor.isNull(index)) null else cursor.getString(index)
        override fun getLong(index: Int): Long? = if (cursor.isNull(index)) null else cursor.getLong(index)
        override fun getBytes(index: Int): ByteArray? = if (cursor.isNull(index)) null else cursor.getBlob(index)
        override fun getDouble(index: Int): Double? = if (cursor.isNull(index)) null else cursor.getDouble(index)
        override fun getBoolean(index: Int): Boolean? = getLong(index)?.let { it == 1L }
    }
}
