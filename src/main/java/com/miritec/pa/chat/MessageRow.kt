/*
 * One saved chat message; position orders it within its conversation, and failure together with
 * localOnly records its failure state.
 */
package com.miritec.pa.chat

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

@Entity(
    tableName = "message",
    primaryKeys = ["conversation_id", "id"],
    foreignKeys = [
        ForeignKey(
            entity = ConversationRow::class,
            parentColumns = ["id"],
            childColumns = ["conversation_id"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
)
data class MessageRow(
    @ColumnInfo(name = "conversation_id") val conversationId: Long,
    val id: Long,
    val position: Int,
    /** [Role] stored by name. */
    val role: String,
    val text: String,
    @ColumnInfo(name = "local_only") val localOnly: Boolean,
    @ColumnInfo(name = "created_at") val createdAt: Long,
    val suggestions: String,
    /** The saved spelling of a [ChatFailure], or null when the message did not fail. */
    val failure: String?,
)
