/*
 * Holds one Room database for the process and builds it lazily with double-checked locking. Every
 * caller shares the single ChatDao it hands out.
 */
package com.miritec.pa.chat

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Chat history, in two tables: conversations and their messages.
 */
@Database(
    entities = [ConversationRow::class, MessageRow::class],
    version = 1,
    exportSchema = true,
)
abstract class ChatDatabase : RoomDatabase() {
    abstract fun chats(): ChatDao

    companion object {
        /**
         * Volatile makes an instance set inside the lock visible to threads that read it without
         * locking.
         */
        @Volatile
        private var open: ChatDatabase? = null

        /** The single shared instance, built on first use. */
        fun of(context: Context): ChatDatabase = open ?: synchronized(this) {
            // The check is repeated under the lock, so two threads that both found null still
            // build the database only once.
            open ?: Room.databaseBuilder(
                context.applicationContext,
                ChatDatabase::class.java,
                "chats.db",
            )
                // A rollback journal rather than WAL, so no -wal/-shm
                // sidecar files are kept next to the database.
                .setJournalMode(JournalMode.TRUNCATE)
                .addCallback(OverwriteDeleted)
                .build().also { open = it }
        }
    }
}
