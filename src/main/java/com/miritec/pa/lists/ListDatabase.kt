/*
 * Declares the Room database for list items, with one ListItemRow table at schema version 1. The
 * of function builds it lazily and hands every caller the same instance.
 */
package com.miritec.pa.lists

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The on-phone list store. One instance is shared application-wide rather than
 * built per call site.
 */
@Database(entities = [ListItemRow::class], version = 1, exportSchema = false)
abstract class ListDatabase : RoomDatabase() {
    abstract fun items(): ListItemDao

    companion object {
        /** Volatile so a second thread reads the finished instance, not a half-built one. */
        @Volatile
        private var open: ListDatabase? = null

        fun of(context: Context): ListDatabase =
            open ?: synchronized(this) {
                // Checking again inside the lock means threads that were waiting reuse the
                // instance the first thread built, instead of each opening another one.
                open ?: Room.databaseBuilder(
                    // The application context, not the activity — the database outlives
                    // any one screen and must not leak a window.
                    context.applicationContext,
                    ListDatabase::class.java,
                    "lists.db",
                )
                    // TRUNCATE journal mode rather than WAL; deleted rows are handled by OverwriteDeleted.
                    .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                    .addCallback(OverwriteDeleted)
                    .build()
                    .also { open = it }
            }
    }
}

/**
 * Wires the on-phone store under the [Lists] domain, with the system clock.
 */
fun phoneLists(
    context: Context,
    onChange: (ListsState) -> Unit = {},
): Lists = Lists(RoomListStore(ListDatabase.of(context).items()), System::currentTimeMillis, onChange)
