/*
 * Storage contract for items grouped by list name; insert returns the id that setDone and delete
 * take.
 */
package com.miritec.pa.lists

/** Free-text named lists: each a name plus done toggles. */
interface ListStore {
    suspend fun insert(list: String, text: String, createdAt: Long): Long
    suspend fun all(): List<ListItem>
    suspend fun setDone(id: Long, done: Boolean)
    suspend fun delete(id: Long)
    suspend fun deleteDone(list: String)
    suspend fun deleteList(list: String)
    suspend fun deleteAll()
}
