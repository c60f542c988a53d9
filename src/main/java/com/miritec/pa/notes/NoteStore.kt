/*
 * Declares note operations independent of how notes are stored; update and delete select a note by
 * its id.
 */
package com.miritec.pa.notes

/**
 * Saved notes: short things the user wants kept.
 */
interface NoteStore {
    /** Newest-changed first. */
    suspend fun all(): List<Note>

    suspend fun insert(
        text: String,
        at: Long,
    )

    suspend fun update(
        id: Long,
        text: String,
        at: Long,
    )

    suspend fun delete(id: Long)

    suspend fun deleteAll()
}
