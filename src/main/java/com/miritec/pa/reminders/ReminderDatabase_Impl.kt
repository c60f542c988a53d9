/*
 * Room's concrete database creates, validates and tracks the single reminder table at version 2
 * and supplies its DAO. When a file is first opened, the delegate creates the tables and records
 * the identity hash. After a migration, it checks the live table against the expected columns and
 * reports any mismatch. The invalidation tracker watches only the reminder table, and reminders
 * returns one lazily built ReminderDao_Impl bound to this instance.
 */
package com.miritec.pa.reminders

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
class ReminderDatabase_Impl : ReminderDatabase() {
  /**
   * Built on first use, then the same instance is returned on every call.
   */
  private val _reminderDao: Lazy<ReminderDao> = lazy {
    ReminderDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 2 matches the @Database annotation; the hash strings are passed through unchanged.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "b99a37c77e7e838de39e55560a627ae2", "ffc215ce6c1ea896e47fc200af61b1c9") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, and repeat_rule
        // defaults to 0 for rows that omit it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reminder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT NOT NULL, `at` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `shown_at` INTEGER, `repeat_rule` INTEGER NOT NULL DEFAULT 0)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the same identity hash that was given to the delegate above, under the fixed row
        // id shown.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b99a37c77e7e838de39e55560a627ae2')")
      }

      // Drops only the reminder table; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `reminder`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starts change tracking on this connection so the tracker can watch the reminder table.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected table from column name, type, not-null flag, primary-key position and
      // default. Only id has position 1, and the default "0" on repeat_rule must match the DEFAULT
      // in the create statement, or validation fails.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsReminder: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReminder.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminder.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminder.put("at", TableInfo.Column("at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminder.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminder.put("shown_at", TableInfo.Column("shown_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReminder.put("repeat_rule", TableInfo.Column("repeat_rule", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReminder: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReminder: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReminder: TableInfo = TableInfo("reminder", _columnsReminder, _foreignKeysReminder, _indicesReminder)
        // Reads the table as it actually exists in the opened file.
        val _existingReminder: TableInfo = read(connection, "reminder")
        // Any difference in columns, keys or indices fails validation, and the message lists the
        // Expected and Found descriptions.
        if (!_infoReminder.equals(_existingReminder)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |reminder(com.miritec.pa.reminders.ReminderRow).
              | Expected:
              |""".trimMargin() + _infoReminder + """
              |
              | Found:
              |""".trimMargin() + _existingReminder)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // There are no shadow or view tables, so both maps stay empty.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "reminder")
  }

  public override fun clearAllTables() {
    // The false flag means no foreign keys need handling; this only empties reminder.
    super.performClear(false, "reminder")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Lists the DAO with its empty converter list.
    _typeConvertersMap.put(ReminderDao::class, ReminderDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations exist, so any migration has to come from the builder.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each call returns the single cached DAO.
   */
  public override fun reminders(): ReminderDao = _reminderDao.value
}
