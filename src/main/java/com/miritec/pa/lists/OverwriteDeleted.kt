/*
 * Room calls this on every open because secure_delete is a per-connection setting and is not
 * stored in the file.
 */
package com.miritec.pa.lists

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Turns on SQLite `secure_delete` each time the database is opened, so deleted
 * content is overwritten in the database file.
 */
internal object OverwriteDeleted : RoomDatabase.Callback() {
    override fun onOpen(db: SupportSQLiteDatabase) {
        db.query("PRAGMA secure_delete = ON").use { it.moveToFirst() }
    }
}
