/*
 * Carries out each NoteDao call on the shared RoomDatabase through performSuspending. Writes run
 * inside a transaction on a writable connection, and the one read runs read-only outside a
 * transaction. Each method prepares a statement, binds its arguments by position, steps it and
 * closes it in a finally block. all() turns result rows into NoteRow objects. Inserts go through a
 * single adapter that is built at construction and reused.
 */
package com.miritec.pa.notes

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "LocalVariableName", "RedundantSuppression", "RedundantUnitReturnType", "PrivatePropertyName", "unused"])
class NoteDao_Impl(`__db`: RoomDatabase) : NoteDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfNoteRow: EntityInsertAdapter<NoteRow>

    init {
        this.__db = `__db`
        this.__insertAdapterOfNoteRow = object : EntityInsertAdapter<NoteRow>() {
            // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT
            // id; any other id is stored as given, and OR ABORT makes a clash with an existing id
            // fail the statement.
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `note` (`id`,`text`,`updated_at`) VALUES (nullif(?, 0),?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: NoteRow) {
                // Positions 1 to 3 must follow the column order in the INSERT text above.
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.text)
                statement.bindLong(3, entity.updatedAt)
            }
        }
    }

    /**
     * Runs in a write transaction; a failure such as a duplicate id propagates to the caller.
     */
    override suspend fun insert(note: NoteRow): Unit = performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
        __insertAdapterOfNoteRow.insert(_connection, note)
    }

    override suspend fun all(): List<NoteRow> {
        val _sql: String = "SELECT * FROM note ORDER BY updated_at DESC, id DESC"
        return performSuspending(db = __db, isReadOnly = true, inTransaction = false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Column positions are looked up once, before the loop; a missing column throws
                // instead of reading the wrong slot.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
                val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
                val _result: MutableList<NoteRow> = mutableListOf()
                // step() returns false after the last row, so an empty table yields an empty list.
                while (_stmt.step()) {
                    val _item: NoteRow
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(index = _columnIndexOfId)
                    val _tmpText: String
                    _tmpText = _stmt.getText(index = _columnIndexOfText)
                    val _tmpUpdatedAt: Long
                    _tmpUpdatedAt = _stmt.getLong(index = _columnIndexOfUpdatedAt)
                    _item = NoteRow(id = _tmpId, text = _tmpText, updatedAt = _tmpUpdatedAt)
                    _result.add(element = _item)
                }
                _result
            } finally {
                // Closing in finally releases the statement even when reading a row throws.
                _stmt.close()
            }
        }
    }

    override suspend fun update(
        id: Long,
        text: String,
        at: Long,
    ) {
        val _sql: String = "UPDATE note SET text = ?, updated_at = ? WHERE id = ?"
        return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            var _argIndex: Int = 1
            try {
                _stmt.bindText(index = _argIndex, value = text)
                _argIndex = 2
                _stmt.bindLong(index = _argIndex, value = at)
                _argIndex = 3
                _stmt.bindLong(index = _argIndex, value = id)
                // A missing id matches no row and returns without error.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun delete(id: Long) {
        val _sql: String = "DELETE FROM note WHERE id = ?"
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

    override suspend fun deleteAll() {
        val _sql: String = "DELETE FROM note"
        return performSuspending(db = __db, isReadOnly = false, inTransaction = true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    companion object {
        /**
         * No type converters are needed, since every NoteRow field is a Long or String;
         * NoteDatabase_Impl reads this list.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
