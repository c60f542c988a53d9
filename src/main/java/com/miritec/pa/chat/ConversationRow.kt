package com.miritec.pa.chat

/** A saved conversation: when it was created, when it last changed, and its provider. */
data class ConversationRow(
    val id: Long = 0,
    val createdAt: Long,
    val updatedAt: Long,
    val provider: String?,
)
