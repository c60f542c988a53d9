package com.miritec.pa.chat

/**
 * One row in the transcript.
 *
 * A message is either a real exchange turn (addressable by [id]) or a local turn
 * ([local] set). [suggestions] are the proposals shown under the message.
 */
data class ChatMessage(
    val id: Long,
    val role: Role,
    val text: String,
    val suggestions: List<Suggestion> = emptyList(),
    /** Which failure this turn shows. Null when the turn carries none. */
    val failure: ChatFailure? = null,
    val createdAt: Long = 0,
    val local: Boolean = false,
    /** The sent photo's bytes, for the bubble's thumbnail. Null when no photo was sent. */
    val photo: ByteArray? = null,
)
