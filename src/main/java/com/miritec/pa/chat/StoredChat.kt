/*
 * Pairs a conversation row with its message rows for saving and loading.
 */
package com.miritec.pa.chat

data class StoredChat(
    val conversation: ConversationRow,
    val messages: List<MessageRow>,
)
