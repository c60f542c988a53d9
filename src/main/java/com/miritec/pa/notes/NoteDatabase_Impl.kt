/*
 * Supplies the concrete NoteDatabase. It tells Room how to create, drop and check the single note
 * table, which tables to watch for changes, and it hands out one lazily built NoteDao_Impl. Room
 * calls createOpenDelegate when the file is opened: createAllTables runs for a new file,
 * onValidateSchema compares the table on disk with the expected columns, and onOpen starts change
 * tracking on the connection.
 */
package com.miritec.pa.notes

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
class NoteDatabase_Impl : NoteDatabase() {
    /**
     * Built on the first call to notes() and then reused, so all callers share one DAO bound to
     * this database.
     */
    private val _noteDao: Lazy<NoteDao> = lazy {
        NoteDao_Impl(this@NoteDatabase_Impl)
    }

    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // Version 1 matches the @Database version; the first identity string is the same one
        // createAllTables stores in room_master_table.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "5020d0105a89a26a3253c11f1e8143df", "14f591010bb37290b389e3fc627e3543") {
            public override fun createAllTables(connection: SQLiteConnection) {
                // The column types and constraints here must agree with the Column entries in
                // onValidateSchema, or validation reports a mismatch.
                connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT NOT NULL, `updated_at` INTEGER NOT NULL)")
                connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE keeps a single row in room_master_table even if this runs
                // again.
                connection.execSQL(sql = "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5020d0105a89a26a3253c11f1e8143df')")
            }

            public override fun dropAllTables(connection: SQLiteConnection) {
                // Drops only the note table and leaves room_master_table in place.
                connection.execSQL(sql = "DROP TABLE IF EXISTS `note`")
            }

            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                // Tracking must start on every open so that writes to note can be reported to
                // observers.
                this@NoteDatabase_Impl.internalInitInvalidationTracker(connection = connection)
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection = connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                // Builds the expected shape of note: three NOT NULL columns, id at primary key
                // position 1, and no foreign keys or indices.
                val _columnsNote: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsNote.put(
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
                _columnsNote.put(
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
                _columnsNote.put(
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
                val _foreignKeysNote: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesNote: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoNote: TableInfo = TableInfo(name = "note", columns = _columnsNote, foreignKeys = _foreignKeysNote, indices = _indicesNote)
                // Reads the table's actual columns, foreign keys and indices from the open file.
                val _existingNote: TableInfo = TableInfo.Companion.read(connection = connection, tableName = "note")
                // Any difference, such as a missing column or a changed type, fails validation,
                // and the message holds both descriptions.
                if (!_infoNote.equals(other = _existingNote)) {
                    return ValidationResult(false, "note(com.miritec.pa.notes.NoteRow).\n" + " Expected:\n" + _infoNote + "\n" + " Found:\n" + _existingNote)
                }
                return ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // Only note is watched; the empty maps mean no shadow tables and no views depend on it.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "note")
    }

    public override fun clearAllTables() {
        // Deletes every row of note while keeping the table.
        super.performClear(false, "note")
    }

    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        // Maps NoteDao to its converter list, which is empty.
        _typeConvertersMap.put(NoteDao::class, NoteDao_Impl.Companion.getRequiredConverters())
        return _typeConvertersMap
    }

    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        // No auto-migrations exist at version 1, so both this set and the list below stay empty.
        return _autoMigrationSpecsSet
    }

    public override fun createAutoMigrations(
        autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>,
    ): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    public override fun notes(): NoteDao = _noteDao.value
}
