package com.miritec.pa.chat

/** A saved conversation as listed. */
data class ChatSummary(
    val id: Long,
    val updatedAt: Long,
    /** The text it opens with. */
    val firstText: String,
) {
    /** The first line of the opening text. */
    fun title(): String = firstText.trim().lineSequence().first().trim()
}
