/*
 * Each call suspends, so callers must be in a coroutine; insert returns nothing, so the new note's
 * id is not reported back.
 */
package com.miritec.pa.notes

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * Room access for notes. The list comes newest-changed first.
 */
@Dao
interface NoteDao {
    /**
     * Equal updated_at values fall back to the larger id, which keeps the order stable.
     */
    @Query("SELECT * FROM note ORDER BY updated_at DESC, id DESC")
    suspend fun all(): List<NoteRow>

    @Insert
    suspend fun insert(note: NoteRow)

    @Query("UPDATE note SET text = :text, updated_at = :at WHERE id = :id")
    suspend fun update(
        id: Long,
        text: String,
        at: Long,
    )

    @Query("DELETE FROM note WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("DELETE FROM note")
    suspend fun deleteAll()
}
