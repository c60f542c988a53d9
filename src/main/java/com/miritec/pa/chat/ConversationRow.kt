package com.miritec.pa.chat

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A saved conversation: when it was created, when it last changed, and its provider. */
@Entity(tableName = "conversation")
data class ConversationRow(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
    val provider: String?,
)
