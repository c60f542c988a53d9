/*
 * Opens one shared Room database file for memories. The phone-wide Memories is then built from a
 * Room-backed store over that database, the system clock and an optional change callback.
 */
package com.miritec.pa.memory

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** Room database that keeps the memories on the device. */
@Database(entities = [MemoryRow::class], version = 1, exportSchema = false)
abstract class MemoryDatabase : RoomDatabase() {
    abstract fun memories(): MemoryDao

    companion object {
        @Volatile private var open: MemoryDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database is open, and
         * the second check inside it stops two threads from building two databases.
         */
        fun of(context: Context): MemoryDatabase = open ?: synchronized(this) {
            // Uses the application context, so the single long-lived instance does not hold on to
            // a shorter-lived context.
            open ?: Room.databaseBuilder(
                context.applicationContext, MemoryDatabase::class.java, "memories.db",
            ).setJournalMode(JournalMode.TRUNCATE)
                .addCallback(OverwriteDeleted)
                .build().also { open = it }
        }
    }
}

/** This phone's memories, on this phone. */
fun phoneMemories(
    context: Context,
    onChange: (MemoryState) -> Unit = {},
): Memories = Memories(RoomMemoryStore(MemoryDatabase.of(context).memories()), System::currentTimeMillis, onChange)
