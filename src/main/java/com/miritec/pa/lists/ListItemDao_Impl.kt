/*
 * Carries out each ListItemDao call on the shared RoomDatabase through performSuspending. Writes
 * run inside a transaction, the one read runs read-only outside one. Each method prepares its
 * statement, binds its arguments by position, steps it and closes it in a finally block. done is
 * stored as an INTEGER, 1 for true and 0 for false.
 */
package com.miritec.pa.lists

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
class ListItemDao_Impl(
    __db: RoomDatabase,
) : ListItemDao {
  /**
   * The database every call runs against. The init block sets it from the constructor parameter of
   * the same name, which this property shadows.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert. Its createQuery and bind decide the SQL and the
   * order of the columns.
   */
  private val __insertAdapterOfListItemRow: EntityInsertAdapter<ListItemRow>
  init {
    this.__db = __db
    this.__insertAdapterOfListItemRow = object : EntityInsertAdapter<ListItemRow>() {
      // An id of 0 becomes NULL, so SQLite assigns the next id.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `list_item` (`id`,`list`,`text`,`done`,`created_at`) VALUES (nullif(?, 0),?,?,?,?)"

      // Binds values in the same order as the column list in createQuery: id, list, text, done,
      // created_at. done is bound as 1L or 0L, so all() reads back true as any nonzero value.
      protected override fun bind(statement: SQLiteStatement, entity: ListItemRow) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.list)
        statement.bindText(3, entity.text)
        statement.bindLong(4, if (entity.done) 1L else 0L)
        statement.bindLong(5, entity.createdAt)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction. insertAndReturnId gives the row's id; for
   * an item with id 0 that is the id SQLite picked. With INSERT OR ABORT, a nonzero id that
   * already exists makes the call fail instead of replacing the row.
   */
  public override suspend fun insert(item: ListItemRow): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfListItemRow.insertAndReturnId(_connection, item)
    _result
  }

  public override suspend fun all(): List<ListItemRow> {
    // Rows are ordered by list name, then undone before done (0 sorts before 1), then by creation
    // time. For example, in one list, A(done 1, created 5), B(done 0, created 9) and C(done 0,
    // created 2) come back as C, B, A.
    val _sql: String = "SELECT * FROM list_item ORDER BY list, done, created_at"
    // The read runs read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once, before the loop. A missing column throws
        // rather than reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfList: Int = getColumnIndexOrThrow(_stmt, "list")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfDone: Int = getColumnIndexOrThrow(_stmt, "done")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _result: MutableList<ListItemRow> = mutableListOf()
        // step returns false after the last row, so an empty table gives an empty list.
        while (_stmt.step()) {
          val _item: ListItemRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpList: String
          _tmpList = _stmt.getText(_columnIndexOfList)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpDone: Boolean
          // Any nonzero value counts as done, not only 1.
          _tmpDone = _stmt.getLong(_columnIndexOfDone).toInt() != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = ListItemRow(_tmpId, _tmpList, _tmpText, _tmpDone, _tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the done column. An id that matches no row updates nothing and raises no error.
   */
  public override suspend fun setDone(id: Long, done: Boolean) {
    val _sql: String = "UPDATE list_item SET done = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are numbered from 1 in the order they appear in the SQL: done first, then
        // id.
        var _argIndex: Int = 1
        val _tmp: Int = if (done) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: Long) {
    val _sql: String = "DELETE FROM list_item WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes only the items of the named list that are done. Undone items and other lists are kept.
   */
  public override suspend fun deleteDone(list: String) {
    val _sql: String = "DELETE FROM list_item WHERE list = ? AND done = 1"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, list)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every item of the named list, done or not.
   */
  public override suspend fun deleteList(list: String) {
    val _sql: String = "DELETE FROM list_item WHERE list = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, list)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table; the table itself remains.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM list_item"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * getRequiredConverters returns an empty list.
   */
  public companion object {
    /**
     * Every ListItemRow field is a Long, String or Boolean, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
