/*
 * Keeps one NoteDatabase over the notes.db file and hands back that same instance on every later
 * call.
 */
package com.miritec.pa.notes

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Short notes the user wants kept, in their own database file.
 */
@Database(entities = [NoteRow::class], version = 1, exportSchema = false)
abstract class NoteDatabase : RoomDatabase() {
    abstract fun notes(): NoteDao

    companion object {
        @Volatile
        private var open: NoteDatabase? = null

        /**
         * The volatile read skips locking once open is set, and the second check inside
         * synchronized stops two threads from each building a database.
         */
        fun of(context: Context): NoteDatabase =
            open ?: synchronized(lock = this) {
                open ?: Room
                    .databaseBuilder(context.applicationContext, NoteDatabase::class.java, "notes.db")
                    .setJournalMode(JournalMode.TRUNCATE)
                    .addCallback(OverwriteDeleted)
                    .build()
                    .also { open = it }
            }
    }
}
