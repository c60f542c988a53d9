/*
 * A Room open callback that turns on SQLite's secure_delete for each connection the database
 * opens.
 */
package com.miritec.pa.reminders

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * SQLite does not erase a removed row's bytes on its own: a deleted reminder
 * lingers in the file until its page happens to be reused. secure_delete makes
 * SQLite overwrite deleted content, so a reminder the user deleted stops existing
 * in the file rather than drifting there for a while.
 *
 * The PRAGMA is turned on at every open; it answers with a row, which is stepped
 * to so the statement runs.
 */
internal object OverwriteDeleted : RoomDatabase.Callback() {
    override fun onOpen(db: SupportSQLiteDatabase) {
        // secure_delete holds only for the connection it is set on, which is why it is applied on
        // every open.
        db.query("PRAGMA secure_delete = ON").use { it.moveToFirst() }
    }
}
