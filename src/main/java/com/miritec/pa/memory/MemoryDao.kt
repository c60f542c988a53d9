/*
 * Room queries behind the memory store, with listings ordered by latest update first.
 */
package com.miritec.pa.memory

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/** Room access to the stored memories. */
@Dao
interface MemoryDao {
    @Insert
    suspend fun insert(memory: MemoryRow): Long

    /**
     * Rows with equal updated_at fall back to the higher id, which keeps the order stable.
     */
    @Query("SELECT * FROM memory ORDER BY updated_at DESC, id DESC")
    suspend fun all(): List<MemoryRow>

    /**
     * Only text and updated_at change, and an unknown id updates no row.
     */
    @Query("UPDATE memory SET text = :text, updated_at = :at WHERE id = :id")
    suspend fun update(id: Long, text: String, at: Long)

    @Query("DELETE FROM memory WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("DELETE FROM memory")
    suspend fun deleteAll()
}
