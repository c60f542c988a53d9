/*
 * Holds the one Room database for reminders, at schema version 2 with an exported schema, and
 * hands out its DAO. of builds it once from the application context with TRUNCATE journaling, the
 * OverwriteDeleted callback and the AddRepeat migration, then caches it in open for later calls.
 */
package com.miritec.pa.reminders

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ReminderRow::class], version = 2, exportSchema = true)
abstract class ReminderDatabase : RoomDatabase() {
    abstract fun reminders(): ReminderDao

    companion object {
        /**
         * Volatile, so a value written inside the lock is seen by reads made outside it.
         */
        @Volatile private var open: ReminderDatabase? = null

        // Double-checked lazy singleton over the application context.
        fun of(context: Context): ReminderDatabase = open ?: synchronized(this) {
            // A second check inside the lock stops two threads that both saw null from each
            // building a database.
            open ?: Room.databaseBuilder(
                context.applicationContext,
                ReminderDatabase::class.java,
                "reminders.db",
            )
                // TRUNCATE, not the WAL default.
                .setJournalMode(JournalMode.TRUNCATE)
                .addCallback(OverwriteDeleted)
                .addMigrations(AddRepeat)
                .build()
                .also { open = it }
        }
    }
}
