/*
 * Room callback that switches on secure_delete every time the database opens.
 */
package com.miritec.pa.chat

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Turns on SQLite's secure_delete each time the database opens, so deleted content is
 * overwritten instead of left in the file.
 */
internal object OverwriteDeleted : RoomDatabase.Callback() {
    override fun onOpen(db: SupportSQLiteDatabase) {
        db.query("PRAGMA secure_delete = ON").use { it.moveToFirst() }
    }
}
