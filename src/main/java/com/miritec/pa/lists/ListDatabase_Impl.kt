/*
 * Implements ListDatabase for Room. It creates, drops and validates the list_item table through an
 * open delegate, tracks changes to that table, and builds the DAO on demand. Room calls
 * createOpenDelegate when the database opens. The identity hash written into room_master_table is
 * what Room compares on later opens to detect a schema change.
 */
package com.miritec.pa.lists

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

@Suppress("UNCHECKED_CAST", "ConvertSecondaryConstructorToPrimary", "RedundantVisibilityModifier")
public class ListDatabase_Impl : ListDatabase() {
  /**
   * Lazy, so the DAO is built on the first items() call and then shared by every caller. Kotlin's
   * default lazy also synchronises that first build.
   */
  private val _listItemDao: Lazy<ListItemDao> = lazy {
    ListItemDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "dfa77122069928ae651cbd5b524dcd3f", "c5ecd8384577f40678fca67c696146ec") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row. done is stored as an
        // INTEGER column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `list_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `list` TEXT NOT NULL, `text` TEXT NOT NULL, `done` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id 42 together with INSERT OR REPLACE keeps a single hash row in the table.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dfa77122069928ae651cbd5b524dcd3f')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `list_item`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts the invalidation tracker on this connection, so observers of list_item hear about
        // later writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes any FTS sync triggers before a migration runs. This database declares no FTS
        // tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsListItem: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are the name, the SQL type, not-null, the primary-key position (1 for id,
        // 0 for the other columns) and the default value (none).
        _columnsListItem.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsListItem.put("list", TableInfo.Column("list", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsListItem.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsListItem.put("done", TableInfo.Column("done", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsListItem.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysListItem: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesListItem: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoListItem: TableInfo = TableInfo("list_item", _columnsListItem, _foreignKeysListItem, _indicesListItem)
        val _existingListItem: TableInfo = read(connection, "list_item")
        // The expected table, built from the entity, is compared with the table read from the
        // file. A mismatch returns false along with both descriptions, and Room treats that as a
        // failed open.
        if (!_infoListItem.equals(_existingListItem)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |list_item(com.miritec.pa.lists.ListItemRow).
              | Expected:
              |""".trimMargin() + _infoListItem + """
              |
              | Found:
              |""".trimMargin() + _existingListItem)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only list_item is watched, since there are no FTS shadow tables and no views.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "list_item")
  }

  public override fun clearAllTables() {
    // false says there are no foreign keys, so all rows of list_item are deleted without first
    // switching off foreign-key checks.
    super.performClear(false, "list_item")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Room checks, per DAO, that the type converters listed here were supplied. The list comes
    // from ListItemDao_Impl.
    _typeConvertersMap.put(ListItemDao::class, ListItemDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs and no auto-migrations, since the schema is still at version 1.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the same lazily built DAO.
   */
  public override fun items(): ListItemDao = _listItemDao.value
}
