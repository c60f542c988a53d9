/*
 * One saved chat message; position orders it within its conversation, and failure together with
 * localOnly records its failure state.
 */
package com.miritec.pa.chat

data class MessageRow(
    val conversationId: Long,
    val id: Long,
    val position: Int,
    /** [Role] stored by name. */
    val role: String,
    val text: String,
    val localOnly: Boolean,
    val createdAt: Long,
    val suggestions: String,
    /** The saved spelling of a [ChatFailure], or null when the message did not fail. */
    val failure: String?,
)
