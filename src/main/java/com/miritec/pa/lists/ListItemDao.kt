package com.miritec.pa.lists

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/** Room DAO for list items. */
@Dao
interface ListItemDao {

    /**
     * Returns the row id Room assigns, since an id of 0 asks for autogeneration.
     */
    @Insert
    suspend fun insert(item: ListItemRow): Long

    /**
     * Sorts by list name, then open items before done ones (false stored as 0), then by creation
     * time.
     */
    @Query("SELECT * FROM list_item ORDER BY list, done, created_at")
    suspend fun all(): List<ListItemRow>

    @Query("UPDATE list_item SET done = :done WHERE id = :id")
    suspend fun setDone(id: Long, done: Boolean)

    @Query("DELETE FROM list_item WHERE id = :id")
    suspend fun delete(id: Long)

    /**
     * Clears only finished items of one list.
     */
    @Query("DELETE FROM list_item WHERE list = :list AND done = 1")
    suspend fun deleteDone(list: String)

    @Query("DELETE FROM list_item WHERE list = :list")
    suspend fun deleteList(list: String)

    @Query("DELETE FROM list_item")
    suspend fun deleteAll()
}
