/*
 * Supplies the concrete MemoryDatabase. It tells Room how to create, drop and check the single
 * memory table, which tables to watch for changes, and it hands out one lazily built
 * MemoryDao_Impl.
 */
package com.miritec.pa.memory

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "LocalVariableName", "RedundantSuppression", "RedundantUnitReturnType", "PrivatePropertyName", "unused"])
class MemoryDatabase_Impl : MemoryDatabase() {
    /**
     * Built on the first call to memories() and then reused, so all callers share one DAO bound
     * to this database.
     */
    private val _memoryDao: Lazy<MemoryDao> = lazy {
        MemoryDao_Impl(this@MemoryDatabase_Impl)
    }

    /**
     * Room uses this delegate to create the tables on a new file, drop them, and validate what it
     * finds. The first string passed here must match the value createAllTables writes into
     * room_master_table.
     */
    protected override fun createOpenDelegate(): RoomOpenDelegate {
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "6c727a82fa6afd44810ed50f6f4e0178", "8f8c28479494e48fb4f70c339b892582") {
            public override fun createAllTables(connection: SQLiteConnection) {
                // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. NOT NULL on
                // every column matches the non-null fields of MemoryRow.
                connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `memory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
                connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE on a fixed id leaves a single row in room_master_table however
                // often this runs.
                connection.execSQL(sql = "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6c727a82fa6afd44810ed50f6f4e0178')")
            }

            // Drops only the memory table; room_master_table is left in place.
            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL(sql = "DROP TABLE IF EXISTS `memory`")
            }

            // Nothing extra is done when the database is first created.
            public override fun onCreate(connection: SQLiteConnection) {
            }

            // Starts the invalidation tracker on each open so that watchers of the memory table
            // learn of writes.
            public override fun onOpen(connection: SQLiteConnection) {
                this@MemoryDatabase_Impl.internalInitInvalidationTracker(connection = connection)
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                // Removes any full-text-search sync triggers before a migration changes the
                // schema.
                dropFtsSyncTriggers(connection = connection)
            }

            // Nothing is run after a migration.
            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Builds the expected shape of the memory table and compares it with the shape read
            // from the open file. Any difference, such as a missing column, another type, changed
            // nullability or another key position, fails validation.
            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsMemory: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // primaryKeyPosition 1 makes id the only key column. The other columns carry 0,
                // meaning they are not part of the key.
                _columnsMemory.put(
                    key = "id",
                    value = Column(
                        name = "id",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 1,
                        defaultValue = null,
                        createdFrom = 1,
                    ),
                )
                _columnsMemory.put(
                    key = "text",
                    value = Column(
                        name = "text",
                        type = "TEXT",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = 1,
                    ),
                )
                _columnsMemory.put(
                    key = "created_at",
                    value = Column(
                        name = "created_at",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = 1,
                    ),
                )
                _columnsMemory.put(
                    key = "updated_at",
                    value = Column(
                        name = "updated_at",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = 1,
                    ),
                )
                // Both sets are empty, so a memory table that has a foreign key or an index fails
                // validation.
                val _foreignKeysMemory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesMemory: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoMemory: TableInfo = TableInfo(name = "memory", columns = _columnsMemory, foreignKeys = _foreignKeysMemory, indices = _indicesMemory)
                val _existingMemory: TableInfo = TableInfo.Companion.read(connection = connection, tableName = "memory")
                if (!_infoMemory.equals(other = _existingMemory)) {
                    // The message names the table and its row class and prints both shapes, so a
                    // mismatch can be read off directly.
                    return ValidationResult(false, "memory(com.miritec.pa.memory.MemoryRow).\n" + " Expected:\n" + _infoMemory + "\n" + " Found:\n" + _existingMemory)
                }
                // Reached only when every column, foreign key and index matches.
                return ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    /**
     * Tracks only the memory table, with no shadow tables and no views.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "memory")
    }

    public override fun clearAllTables() {
        // Deletes all rows of memory. The false says there are no foreign keys to take into
        // account while clearing.
        super.performClear(false, "memory")
    }

    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        // MemoryDao maps to an empty list, since its rows need no converters.
        _typeConvertersMap.put(MemoryDao::class, MemoryDao_Impl.Companion.getRequiredConverters())
        return _typeConvertersMap
    }

    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        // No auto-migration specs are declared, so this set is empty.
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    public override fun createAutoMigrations(
        autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>,
    ): List<Migration> {
        // No auto-migrations exist at schema version 1, so this list is empty.
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Every call returns the same DAO instance.
     */
    public override fun memories(): MemoryDao = _memoryDao.value
}
