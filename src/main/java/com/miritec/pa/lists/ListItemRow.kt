package com.miritec.pa.lists

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Room view of a list item. */
@Entity(tableName = "list_item")
data class ListItemRow(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val list: String,
    val text: String,
    val done: Boolean,
    @ColumnInfo(name = "created_at") val createdAt: Long
)
