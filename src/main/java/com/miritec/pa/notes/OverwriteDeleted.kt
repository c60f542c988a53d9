/*
 * Room calls onOpen each time it opens the database.
 */
package com.miritec.pa.notes

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Turns on SQLite `secure_delete` for every opened connection, so a deleted
 * row's bytes are overwritten with zeros rather than left behind in free space.
 */
internal object OverwriteDeleted : RoomDatabase.Callback() {
    override fun onOpen(db: SupportSQLiteDatabase) {
        db.query("PRAGMA secure_delete = ON").use { it.moveToFirst() }
    }
}
