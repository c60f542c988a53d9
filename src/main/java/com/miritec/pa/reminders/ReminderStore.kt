/*
 * Declares the suspend operations that read, add, stamp as delivered, move and remove stored
 * reminders, so every call must run inside a coroutine.
 */
package com.miritec.pa.reminders

/**
 * Where a reminder is kept: the database's view of the device's reminders.
 */
interface ReminderStore {
    /** Every reminder there is. */
    suspend fun all(): List<Reminder>

    suspend fun find(id: Long): Reminder?

    suspend fun insert(text: String, at: Long, createdAt: Long, repeat: Repeat): Long

    /** Stamp a reminder as delivered at [shownAt]. */
    suspend fun markShown(id: Long, shownAt: Long)

    /** Move a reminder to fire at [at]. */
    suspend fun moveTo(id: Long, at: Long)

    suspend fun delete(id: Long)

    suspend fun deleteAll()
}
