/*
 * Declares memory operations independent of how memories are stored; update and delete select a
 * memory by its id.
 */
package com.miritec.pa.memory

/**
 * Saved memories: things the user has asked the assistant to remember.
 */
interface MemoryStore {
    /** Newest-changed first. */
    suspend fun all(): List<Memory>

    /** Returns the new memory's id. */
    suspend fun insert(
        text: String,
        at: Long,
    ): Long

    suspend fun update(
        id: Long,
        text: String,
        at: Long,
    )

    suspend fun delete(id: Long)

    suspend fun deleteAll()
}
