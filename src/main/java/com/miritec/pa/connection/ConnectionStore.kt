/*
 * Abstracts suspended reads and whole-record rewrites of the single saved connection.
 */
package com.miritec.pa.connection

// Settings store for the saved connection.
interface ConnectionStore {
    suspend fun read(): SavedConnection

    // Atomic read-modify-write.
    suspend fun update(change: (SavedConnection) -> SavedConnection)
}
