package com.miritec.pa.chat

import androidx.room.ColumnInfo

/** A saved conversation as listed. */
data class ChatSummary(
    val id: Long,
    @ColumnInfo(name = "updated_at") val updatedAt: Long,
    /** The text it opens with. */
    @ColumnInfo(name = "title") val firstText: String,
) {
    /** The first line of the opening text. */
    fun title(): String = firstText.trim().lineSequence().first().trim()
}
