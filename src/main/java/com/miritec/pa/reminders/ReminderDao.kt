/*
 * Declares the Room queries over the reminder table: insert returns the new row id, all reads
 * every row in due order, and the update and delete calls each act on at most one row, picked by
 * its primary key id.
 */
package com.miritec.pa.reminders

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ReminderDao {
    /**
     * Returns the row id SQLite assigns to the inserted row.
     */
    @Insert
    suspend fun insert(reminder: ReminderRow): Long

    // Oldest due time first. SQLite tie-order is undefined for equal `at`,
    // hence the id tiebreak, so the order stays the same between reads.
    @Query("SELECT * FROM reminder ORDER BY at ASC, id ASC")
    suspend fun all(): List<ReminderRow>

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM reminder WHERE id = :id")
    suspend fun find(id: Long): ReminderRow?

    @Query("UPDATE reminder SET shown_at = :shownAt WHERE id = :id")
    suspend fun markShown(id: Long, shownAt: Long)

    @Query("UPDATE reminder SET at = :at WHERE id = :id")
    suspend fun moveTo(id: Long, at: Long)

    @Query("DELETE FROM reminder WHERE id = :id")
    suspend fun delete(id: Long)

    // Destructive: removes every reminder.
    @Query("DELETE FROM reminder")
    suspend fun deleteAll()
}
