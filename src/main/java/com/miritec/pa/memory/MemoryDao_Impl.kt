/*
 * Carries out each MemoryDao call on the shared RoomDatabase through performSuspending. Writes run
 * inside a transaction on a writable connection, and the one read runs read-only outside a
 * transaction. Each method prepares a statement, binds its arguments by position, steps it and
 * closes it in a finally block. Inserts go through a single adapter built at construction.
 */
package com.miritec.pa.memory

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "LocalVariableName", "RedundantSuppression", "RedundantUnitReturnType", "PrivatePropertyName", "unused"])
class MemoryDao_Impl(`__db`: RoomDatabase) : MemoryDao {
    /**
     * The database all DAO calls run against; the init block assigns it from the shadowed
     * constructor parameter.
     */
    private val __db: RoomDatabase

    private val __insertAdapterOfMemoryRow: EntityInsertAdapter<MemoryRow>

    init {
        this.__db = `__db`
        // The single insert adapter, built once and shared by every insert() call.
        this.__insertAdapterOfMemoryRow = object : EntityInsertAdapter<MemoryRow>() {
            // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next id.
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `memory` (`id`,`text`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?)"

            // Binds values in the column order of createQuery: id, text, created_at, updated_at.
            // An id of 0 reaches nullif and becomes NULL.
            protected override fun bind(statement: SQLiteStatement, entity: MemoryRow) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.text)
                statement.bindLong(3, entity.createdAt)
                statement.bindLong(4, entity.updatedAt)
            }
        }
    }

    /**
     * Writable and transactional. Returns the row id of the inserted memory, which is the assigned
     * id when MemoryRow.id was 0. INSERT OR ABORT makes a clashing nonzero id fail the call.
     */
    override suspend fun insert(memory: MemoryRow): Long = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
        val _result: Long = __insertAdapterOfMemoryRow.insertAndReturnId(_connection, memory)
        _result
    }

    override suspend fun all(): List<MemoryRow> {
        // Most recently updated memories come first. id DESC breaks ties: ids 3 and 7, both
        // updated at 100, come back as 7 then 3.
        val _sql: String = "SELECT * FROM memory ORDER BY updated_at DESC, id DESC"
        // The read runs read-only and outside a transaction.
        return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Each column index is resolved by name before the loop. A missing column throws.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
                val _result: MutableList<MemoryRow> = mutableListOf()
                // An empty table gives an empty list.
                while (_stmt.step()) {
                    val _item: MemoryRow
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(index = _columnIndexOfId)
                    val _tmpText: String
                    _tmpText = _stmt.getText(index = _columnIndexOfText)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(index = _columnIndexOfCreatedAt)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(index = _columnIndexOfUpdatedAt)
                    _item = MemoryRow(id = _tmpId, text = _tmpText, createdAt = _tmpCreatedAt, updatedAt = _tmpUpdatedAt)
                    _result.add(element = _item)
                }
                _result
            } finally {
                // The statement is closed even if a read or a column lookup throws.
                _stmt.close()
            }
        }
    }

    /**
     * Sets text and updated_at only, so created_at keeps its first value. Because all() sorts by
     * updated_at, an edited memory moves to the front. An unknown id changes nothing and raises no
     * error.
     */
    override suspend fun update(
        id: Long,
        text: String,
        at: Long,
    ) {
        val _sql: String = "UPDATE memory SET text = ?, updated_at = ? WHERE id = ?"
        return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // Placeholders are bound from 1 in the order they appear in the SQL: text, updated_at,
            // id.
            var _argIndex: Int = 1
            try {
                _stmt.bindText(index = _argIndex, value = text)
                _argIndex = 2
                _stmt.bindLong(index = _argIndex, value = at)
                _argIndex = 3
                _stmt.bindLong(index = _argIndex, value = id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes at most one row, the one whose primary key matches. An unknown id deletes nothing.
     */
    override suspend fun delete(id: Long) {
        val _sql: String = "DELETE FROM memory WHERE id = ?"
        return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindLong(index = _argIndex, value = id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every memory in one statement inside a transaction; the table remains.
     */
    override suspend fun deleteAll() {
        val _sql: String = "DELETE FROM memory"
        return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Referenced by MemoryDatabase_Impl.getRequiredTypeConverterClasses, which records this empty
     * list for MemoryDao.
     */
    companion object {
        /** Every MemoryRow field is a Long or String, so no type converters are needed. */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
