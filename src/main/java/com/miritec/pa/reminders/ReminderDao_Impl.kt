/*
 * Implements the reminder DAO on Room's SQLiteConnection API. Every method runs inside
 * performSuspending on the shared database: it prepares its SQL, binds arguments by position,
 * steps the statement and closes it in a finally block, even when a step throws. Reads look up
 * column indices by name once per call and then build a ReminderRow per result row. Insert goes
 * through a prebuilt EntityInsertAdapter, and the only state is the database and that adapter,
 * both set once in init.
 */
package com.miritec.pa.reminders

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
class ReminderDao_Impl(
    __db: RoomDatabase,
) : ReminderDao {
  /**
   * The database every method runs against; the DAO owns no connection of its own.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insert call.
   */
  private val __insertAdapterOfReminderRow: EntityInsertAdapter<ReminderRow>
  init {
    this.__db = __db
    this.__insertAdapterOfReminderRow = object : EntityInsertAdapter<ReminderRow>() {
      // nullif turns a bound id of 0 into NULL, so SQLite assigns a fresh id: an id of 0 becomes
      // the next id, while an id of 7 is stored as 7. If the id is taken, OR ABORT fails the
      // statement and the insert throws.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `reminder` (`id`,`text`,`at`,`created_at`,`shown_at`,`repeat_rule`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReminderRow) {
        // Binding positions 1 to 6 follow the column order in the INSERT text above.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.text)
        statement.bindLong(3, entity.at)
        statement.bindLong(4, entity.createdAt)
        // A null shownAt is bound as SQL NULL, since shown_at is the only nullable column.
        val _tmpShownAt: Long? = entity.shownAt
        if (_tmpShownAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpShownAt)
        }
        // The Int rule is widened to a Long here and narrowed back with toInt when read.
        statement.bindLong(6, entity.repeatRule.toLong())
      }
    }
  }

  /**
   * The flags mark a write run in a transaction; insertAndReturnId yields the new row's id.
   */
  public override suspend fun insert(reminder: ReminderRow): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfReminderRow.insertAndReturnId(_connection, reminder)
    _result
  }

  public override suspend fun all(): List<ReminderRow> {
    val _sql: String = "SELECT * FROM reminder ORDER BY at ASC, id ASC"
    // The flags mark a read-only call with no transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices come from the result's column names, so a missing column throws instead of
        // reading the wrong slot.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfAt: Int = getColumnIndexOrThrow(_stmt, "at")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfShownAt: Int = getColumnIndexOrThrow(_stmt, "shown_at")
        val _columnIndexOfRepeatRule: Int = getColumnIndexOrThrow(_stmt, "repeat_rule")
        val _result: MutableList<ReminderRow> = mutableListOf()
        // step returns false once the rows run out, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: ReminderRow
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpAt: Long
          _tmpAt = _stmt.getLong(_columnIndexOfAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // shown_at is tested with isNull first, because a NULL column would otherwise read as a
          // plain number.
          val _tmpShownAt: Long?
          if (_stmt.isNull(_columnIndexOfShownAt)) {
            _tmpShownAt = null
          } else {
            _tmpShownAt = _stmt.getLong(_columnIndexOfShownAt)
          }
          val _tmpRepeatRule: Int
          // Stored as INTEGER and narrowed with toInt, mirroring the toLong used on bind.
          _tmpRepeatRule = _stmt.getLong(_columnIndexOfRepeatRule).toInt()
          _item = ReminderRow(_tmpId, _tmpText, _tmpAt, _tmpCreatedAt, _tmpShownAt, _tmpRepeatRule)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun find(id: Long): ReminderRow? {
    val _sql: String = "SELECT * FROM reminder WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The one placeholder is the id, at position 1.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfAt: Int = getColumnIndexOrThrow(_stmt, "at")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfShownAt: Int = getColumnIndexOrThrow(_stmt, "shown_at")
        val _columnIndexOfRepeatRule: Int = getColumnIndexOrThrow(_stmt, "repeat_rule")
        val _result: ReminderRow?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpAt: Long
          _tmpAt = _stmt.getLong(_columnIndexOfAt)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpShownAt: Long?
          if (_stmt.isNull(_columnIndexOfShownAt)) {
            _tmpShownAt = null
          } else {
            _tmpShownAt = _stmt.getLong(_columnIndexOfShownAt)
          }
          val _tmpRepeatRule: Int
          _tmpRepeatRule = _stmt.getLong(_columnIndexOfRepeatRule).toInt()
          _result = ReminderRow(_tmpId, _tmpText, _tmpAt, _tmpCreatedAt, _tmpShownAt, _tmpRepeatRule)
        } else {
          // No matching row, so the caller gets null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets shown_at only; an id with no row updates nothing and raises no error.
   */
  public override suspend fun markShown(id: Long, shownAt: Long) {
    val _sql: String = "UPDATE reminder SET shown_at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Position 1 is the SET value and position 2 the WHERE id, matching the order of the
        // placeholders in the SQL.
        _stmt.bindLong(_argIndex, shownAt)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        // A single step runs the update; its Boolean result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the due time; shown_at keeps whatever value it had.
   */
  public override suspend fun moveTo(id: Long, at: Long) {
    val _sql: String = "UPDATE reminder SET at = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an id that has no row changes nothing and does not throw.
   */
  public override suspend fun delete(id: Long) {
    val _sql: String = "DELETE FROM reminder WHERE id = ?"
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
   * Has no arguments to bind; one step empties the whole table inside a transaction.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM reminder"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * This DAO needs no type converters, so the list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
